// Replacement for the JCE (Tars) codec library, written from its callers: thrown on malformed input.
package com.duowan.taf.jce;

public class JceDecodeException extends RuntimeException {
    public JceDecodeException(String message) {
        super(message);
    }
}
