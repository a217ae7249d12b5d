// Stand-in for the maker's WUP converter for Retrofit (not served): fills one field (by name) of every request struct before it is sent, e.g. the caller's identity.
package com.dralavo.net.wup.converter;

public abstract class WupRequestInterceptor<T> {
    public abstract T getFieldValue();

    public abstract String getFieldName();
}
