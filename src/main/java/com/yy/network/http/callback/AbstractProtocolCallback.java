/*
 * Abstract base for callbacks; subclasses still implement both ProtocolCallback methods.
 */
package com.yy.network.http.callback;

public abstract class AbstractProtocolCallback<T> implements ProtocolCallback<T> {
}
