// Replacement for the commonutil string helper (not served), written from its callers.
package com.dralavo.commonutil.util;

public final class StringUtils2 {
    private StringUtils2() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
