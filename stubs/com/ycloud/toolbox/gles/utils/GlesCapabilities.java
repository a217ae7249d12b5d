// Stand-in for the YY video SDK's GL helper (not served): no GL context here, so no compressed texture format is supported (0).
package com.ycloud.toolbox.gles.utils;

import android.content.Context;

public final class GlesCapabilities {
    private GlesCapabilities() {
    }

    /** Bits of the supported compressed texture formats (2 ETC1, 4 ETC2). */
    public static int getSupportedTextureFormats(Context context) {
        return 0;
    }

    /** Checks the last GL call; nothing is drawn here, so there is nothing to check. */
    public static void checkGlError(String op) {
    }
}
