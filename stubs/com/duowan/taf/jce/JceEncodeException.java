// Replacement for the JCE (Tars) codec library, written from its callers: thrown for a value it cannot encode.
package com.duowan.taf.jce;

public class JceEncodeException extends RuntimeException {
    public JceEncodeException(String message) {
        super(message);
    }
}
