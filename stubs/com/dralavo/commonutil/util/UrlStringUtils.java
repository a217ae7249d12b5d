// Replacement for the commonutil path helper (not served), written from its callers.
package com.dralavo.commonutil.util;

public final class UrlStringUtils {
    private UrlStringUtils() {
    }

    /** The last path segment without its extension: "/a/b.jpg" gives "b". */
    public static String getFileNameWithoutExtension(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
