/*
 * Image tile for a user's doutu picture that can show a "selected" look: a half-transparent dark
 * mask with a check icon in the bottom-right corner. The imageView and hotImg fields come from
 * DouTuImgLayout. This class builds the tile in code, sends a click on the whole tile to one
 * listener along with the tile and its image, and lets callers toggle the overlay through its
 * visibility.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.DensityUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

public class UserDouTuImgLayout extends DouTuImgLayout {
    public interface OnDouTuImgViewClickListener {
        void onDouTuImgViewClick(UserDouTuImgLayout view, DouTuHotImg douTuHotImg);
    }

    private RelativeLayout shadowLayout;
    private View shadowMask;
    private ImageView selectedIcon;
    private OnDouTuImgViewClickListener clickListener2;

    public UserDouTuImgLayout(Context context) {
        this(context, null, 0);
    }

    public UserDouTuImgLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserDouTuImgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView(){
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundResource(R.drawable.doutu_stroke_bg);
        // A 0.5dp inset lets the stroke background show as a thin border around the image.
        int padding = DensityUtil2.dip2px(0.5f, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        // Assigns the imageView field inherited from DouTuImgLayout rather than a local one.
        imageView = new SimpleDraweeView(getContext());
        imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources());
        // Center-crop fills the tile and trims the overflow while keeping the aspect ratio.
        builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        imageView.setHierarchy(builder.build());
        // Clicks anywhere on the tile reach onClick below.
        setOnClickListener(this);
        addView(imageView);


        // Added after imageView, so the overlay draws on top of the picture.
        shadowLayout = new RelativeLayout(getContext());

        shadowMask = new View(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        shadowMask.setLayoutParams(params);
        // Alpha 0x80 makes this roughly half-opaque black.
        shadowMask.setBackgroundColor(0x80000000);

        selectedIcon = new ImageView(getContext());
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pins the check icon to the bottom-right, 10dp in from each edge.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.bottomMargin = DensityUtil.dip2px(getContext(), 10);
        params.rightMargin= DensityUtil.dip2px(getContext(), 10);
        selectedIcon.setImageResource(R.drawable.icon_user_doutu_selected);
        selectedIcon.setLayoutParams(params);


        shadowLayout.addView(shadowMask);
        shadowLayout.addView(selectedIcon);

        addView(shadowLayout);

        // The overlay starts hidden; setShadowViewVisibility is the only way here to show it.
        shadowLayout.setVisibility(View.GONE);
    }

    public int getShadowViewVisibility(){
        return shadowLayout.getVisibility();
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setShadowViewVisibility(int visibility){
        shadowLayout.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        if(this.clickListener2 != null){
            // Does nothing when no listener is set.
            this.clickListener2.onDouTuImgViewClick((this), this.hotImg);
        }
    }

    public void setOnDouTuImgViewClickListener(OnDouTuImgViewClickListener onClickListener) {
        this.clickListener2 = onClickListener;
    }
}
