// Stand-in for the Davinci native image library (not served): no model or native code here; masks are left as they are and the content box is the whole image.
package com.dralavo.module.davincijni;

import android.graphics.Bitmap;

public final class DavinciNative {
    private DavinciNative() {
    }

    /** Smooths a mask in place; the stand-in leaves it unchanged. */
    public static void niceMask(Bitmap mask, int threshold, int blurRadius, int edgeWidth) {
    }

    /** The box {left, top, right, bottom} around the image's content: here the whole image. */
    public static int[] getRect(Bitmap src) {
        return src == null ? null : new int[]{0, 0, src.getWidth(), src.getHeight()};
    }
}
