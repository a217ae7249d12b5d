/*
 * A single enum instance holds at most one preview dialog: show first dismisses any earlier one,
 * then builds a dialog around a SimpleDraweeView loading the url.
 */
package com.duowan.bi.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * While a picture is held, a larger preview of it floats over the screen.
 */
public enum LongPressPreviewManager {
    instance;

    private Dialog dialog;

    public void show(Context context, String url) {
        dismiss();
        // 200 dp in pixels: at density 3 the square preview is 600 px a side.
        int size = (int) (200 * context.getResources().getDisplayMetrics().density);
        SimpleDraweeView image = new SimpleDraweeView(context);
        ImageSelectorUtil.loadImage(image, url);
        dialog = new Dialog(context);
        dialog.setContentView(image, new ViewGroup.LayoutParams(size, size));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when not showing, so dismiss can be called twice.
            dialog = null;
        }
    }
}
