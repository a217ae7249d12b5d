/*
 * A frame holding one image view that crops the picture to fill a box. The box's height follows
 * the original picture's proportions. setDetail sets that ratio and then loads the resized copy's
 * URL.
 */
package com.duowan.bi.materiallibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.duowan.bi.materiallibrary.bean.TuKuDetail;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A picture of the material library in a list row: the resized copy, shown with the original's
 * width to height ratio.
 */
public class MaterialLibPicLayout extends FrameLayout {
    private final SimpleDraweeView picView;

    public MaterialLibPicLayout(Context context) {
        this(context, null);
    }

    public MaterialLibPicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        picView = new SimpleDraweeView(context);
        picView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        addView(picView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDetail(TuKuDetail detail) {
        // A missing or zero size skips the ratio, which also avoids dividing by zero. In that case
        // the cell keeps whatever ratio it had from an earlier bind.
        if (detail.img_original_width > 0 && detail.img_original_height > 0) {
            // Width over height: 600 by 800 gives 0.75, so a 300 px wide cell is drawn 400 px
            // tall.
            picView.setAspectRatio(detail.img_original_width / (float) detail.img_original_height);
        }
        ImageSelectorUtil.loadImage(picView, detail.img_resize);
    }
}
