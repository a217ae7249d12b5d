package com.duowan.bi.tool.localvideoedit;

/**
 * A material's resource package could not be unpacked. Told apart from download failures, which
 * are retried.
 */
public class UnZipException extends RuntimeException {
    public UnZipException(String message, Throwable cause) {
        super(message, cause);
    }
}
