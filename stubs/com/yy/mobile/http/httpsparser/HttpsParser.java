// Replacement for the YY mobile HTTPS rewriter (not served), written from its callers.
package com.yy.mobile.http.httpsparser;

public final class HttpsParser {
    private HttpsParser() {
    }

    /** The URL with an http scheme turned to https; other URLs as they are. */
    public static String convertToHttps(String url) {
        if (url != null && url.regionMatches(true, 0, "http://", 0, 7)) {
            return "https://" + url.substring(7);
        }
        return url;
    }
}
