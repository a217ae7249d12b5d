/*
 * Enlarges the area where a view receives touches: the parent gets a TouchDelegate whose rectangle
 * is the view's hit rect grown by the given dp on each side.
 */
package com.duowan.bi.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.duowan.bi.view.DensityUtil2;

public class TouchAreaExpander {
    public static void expandTouchArea(final View view, final int left , final int top , final int right , final int bottom) {
        if (view == null) {
            return;
        }
        final View parent = (View) view.getParent();
        if (parent != null) {
            // Deferred through post so the hit rect is read on a later turn of the UI queue rather
            // than at once, when layout may not have placed the view yet.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    Rect bounds = new Rect();
                    // 获取view的bounds信息
                    view.getHitRect(bounds);
                    // 增加bounds信息 当前界面Dp
                    bounds.top -= DensityUtil2.dpToPx(top);
                    bounds.left -= DensityUtil2.dpToPx(left);
                    bounds.right += DensityUtil2.dpToPx(right);
                    bounds.bottom += DensityUtil2.dpToPx(bottom);

                    // A parent holds a single TouchDelegate, so expanding a second child of the
                    // same parent replaces the first.
                    parent.setTouchDelegate(new TouchDelegate(bounds, view));
                }
            });
        }
    }
}
