package com.bi.basesdk.http.util;

import okhttp3.HttpUrl;

/**
 * Shortens a request URL for logs and statistics: scheme, host, port and path, without the query
 * and fragment (which carry the user's parameters). A string that is no http(s) URL is kept.
 */
public final class UrlSanitizer {

  public static String sanitize(String url) {
    HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
    if (httpUrl == null) {
      return url;
    }
    return httpUrl.newBuilder().query(null).fragment(null).build().toString();
  }
}
