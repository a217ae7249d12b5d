// Replacement for the in-house WUP Retrofit converter (not served), written from its callers: a value put into every request packet.
package com.dralavo.net.wup.converter;

/**
 * getFieldValue is asked for each request and put under getFieldName (nothing is put when it
 * is null), next to the request struct.
 */
public abstract class WupRequestInterceptor<T> {

    public abstract T getFieldValue();

    public abstract String getFieldName();
}
