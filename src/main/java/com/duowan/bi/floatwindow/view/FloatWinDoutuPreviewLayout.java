/*
 * Shows one enlarged image above a pressed grid cell in the float window. offsetOf turns the
 * cell's position into coordinates inside a container, setPreviewData picks the image, and showAt
 * sizes the view. showAt then places it with a background chosen by the cell's column.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.DpUtil;
import com.duowan.bi.utils.StatusBarUtil;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class FloatWinDoutuPreviewLayout extends RelativeLayout {
    private SimpleDraweeView previewImage;

    public FloatWinDoutuPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        previewImage = new SimpleDraweeView(context);
        // FIT_CENTER keeps the whole image visible inside the fixed preview box.
        previewImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        addView(previewImage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sums getLeft and getTop up the parent chain until it reaches end, so end must be an ancestor
     * of target. For example, a cell at top 40 in a row at top 100 gives top 140; the status bar
     * height minus refer is then added to top only.
     */
    public static Point offsetOf(View target, View end, int refer) {
        int top = 0;
        int left = 0;
        View v = target;

        while (v != end) {
            top += v.getTop();
            left += v.getLeft();
            v = (View)v.getParent();
        }

        int offY = StatusBarUtil.getStatusBarHeight(AppContextHolder.getContext()) - refer;
        top += offY;

        return new Point(left, top);
    }

    /**
     * Uses the same choice of image as FloatWinDoutuItemLayout.bind, but an unusable type or URL
     * leaves the previous image in place rather than hiding the view. douTuImg must not be null.
     */
    public void setPreviewData(DouTuHotImg douTuImg) {
        if(douTuImg.isLocal && !TextUtils.isEmpty(douTuImg.localPath)) {
            ImageSelectorUtil.loadImage(previewImage, douTuImg.localPath);
        } else {
            boolean isAni = douTuImg.pic_type == 2;
            if (isAni) {
                if(douTuImg.isLocal && !TextUtils.isEmpty(douTuImg.localPath)) {
                    ImageSelectorUtil.loadImage(previewImage, douTuImg.localPath);
                }else if (!TextUtils.isEmpty(douTuImg.fgif_thumb)) {
                    ImageSelectorUtil.loadImage(previewImage, douTuImg.fgif_thumb);
                }
            } else {
                if (douTuImg.pic_type == 1 && !TextUtils.isEmpty(douTuImg.fthumb)) {
                    ImageSelectorUtil.loadImage(previewImage, douTuImg.fthumb);
                }
            }
        }
    }

    public void showAt(View target, View parentView, int offsetX, int offsetY, int columnIdx) {
        // The box is 165×175 dp, and its top is 170 dp above offsetY.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DpUtil.toPx(165.0F), DpUtil.toPx(175.0F));
        lp.topMargin = offsetY - DpUtil.toPx(170.0F, getResources().getDisplayMetrics());

        // Columns 0 and 3 pin the box 12 dp from the left or right edge. Other columns centre it
        // on the cell: offsetX plus half the cell width, minus 82 dp. For example, at 2 px per dp,
        // offsetX 300 and width 200 give 300 + 100 − 164 = 236 px.
        if (columnIdx == 0) {
            setBackgroundResource(R.drawable.fw_long_click_preview_bg_left);
            lp.leftMargin = DpUtil.toPx(12.0F, getResources().getDisplayMetrics());
            lp.rightMargin = 0;
            lp.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else if (columnIdx == 3) {
            setBackgroundResource(R.drawable.fw_long_click_preview_bg_right);
            lp.leftMargin = 0;
            lp.rightMargin = DpUtil.toPx(12.0F, getResources().getDisplayMetrics());
            lp.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
            setBackgroundResource(R.drawable.fw_long_click_preview_bg);
            lp.leftMargin = offsetX + target.getMeasuredWidth() / 2 - DpUtil.toPx(82.0F, getResources().getDisplayMetrics());
        }

        setLayoutParams(lp);
    }
}
