package com.duowan.bi.utils;

import android.net.Uri;

/**
 * News pictures: their urls carry their size as "w" and "h" query parameters.
 */
public class ImageUrlUtils {

    /**
     * The url to show in a list (the picture's own url).
     */
    public static String getImageUrl(String url) {
        return url;
    }

    /**
     * The url of the whole long picture (without size parameters).
     */
    public static String getLongImageUrl(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        return query >= 0 ? url.substring(0, query) : url;
    }

    /**
     * Width divided by height from the url's w and h parameters; 1 when they are missing.
     */
    public static float getImageRatio(String url) {
        try {
            Uri uri = Uri.parse(url);
            float w = Float.parseFloat(uri.getQueryParameter("w"));
            float h = Float.parseFloat(uri.getQueryParameter("h"));
            return w > 0 && h > 0 ? w / h : 1f;
        } catch (Exception e) {
            return 1f;
        }
    }
}
