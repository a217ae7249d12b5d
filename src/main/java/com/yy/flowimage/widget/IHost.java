package com.yy.flowimage.widget;

import android.content.Context;
import android.graphics.Matrix;

/**
 * The view an operate draws in.
 */
interface IHost {

    Context getHostContext();

    /**
     * Size of the picture in its own pixels.
     */
    int getOriginalWidth();

    int getOriginalHeight();

    /**
     * Maps picture pixels to view pixels.
     */
    Matrix getCurrentMatrix();

    void invalidate();

    ICallback getCallback();
}
