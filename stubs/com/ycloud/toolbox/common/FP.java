// Stand-in for the YY video SDK's small helpers (not served).
package com.ycloud.toolbox.common;

public final class FP {
    private FP() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
