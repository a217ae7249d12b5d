/*
 * Shows one hot image as a clickable cell: a Fresco SimpleDraweeView fills a FrameLayout that has
 * a stroke background and a 0.8dp inset. setHotImg picks the thumbnail by pic_type and loads it
 * through setPicUrl, which skips reloading a URL the view already shows. A click passes the bound
 * image and position to an OnViewDataClickListener.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.duowan.bi.R;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class DouTuImgLayout extends FrameLayout implements View.OnClickListener {
    protected SimpleDraweeView imageView;
    protected DouTuHotImg hotImg;

    private OnViewDataClickListener clickListener;

    private int position;

    /**
     * The last URL passed to setPicUrl, returned by getImgUrl. loadThumb does not change it.
     */
    private String picUrl = null;
    /**
     * The URL is also stored as a tag on the image view, and a load happens only when the URL
     * differs from that tag, so binding the same image again does no work. null clears both the
     * tag and the displayed image.
     */
    private void setPicUrl(String newUrl) {
        picUrl = newUrl;
        if (null == picUrl) {
            imageView.setTag(R.id.tag_key_fresco_simple_drawee_view_uri, null);
            ImageSelectorUtil.displayImage(imageView, (String)null);
        } else if (!picUrl.equals(imageView.getTag(R.id.tag_key_fresco_simple_drawee_view_uri))) {
            imageView.setTag(R.id.tag_key_fresco_simple_drawee_view_uri, picUrl);
            ImageSelectorUtil.displayImage(imageView, picUrl);
        }
    }

    public void loadThumb(DouTuHotImg hotImg){
        CommonUtils.loadImage(imageView, getThumbUrl(hotImg));
    }

    /**
     * pic_type 2 selects the GIF thumbnail and any other value selects fthumb. setHotImg, by
     * contrast, hides the cell for types other than 1 and 2.
     */
    protected String getThumbUrl(DouTuHotImg hotImg){
        return (hotImg.pic_type == 2 ) ? hotImg.fgif_thumb : hotImg.fthumb;
    }

    public String getImgUrl() {
        return picUrl;
    }

    public DouTuImgLayout(Context context) {
        this(context, null);
    }

    private void initView() {
        LayoutParams la = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(la);
        setBackgroundResource(R.drawable.doutu_stroke_bg);

        int padding = DensityUtil.dip2px(0.8f, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        imageView = new SimpleDraweeView(getContext());
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
        addView(imageView);
    }

    public DouTuImgLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public DouTuImgLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    /**
     * The cell becomes visible only for pic_type 2 with a non-empty fgif_thumb or pic_type 1 with
     * a non-empty fthumb. Otherwise it turns INVISIBLE and keeps its space, and setPicUrl is not
     * called, so the previous image stays behind the hidden view.
     */
    public void setHotImg(DouTuHotImg hotImg) {
        this.hotImg = hotImg;
        int visibility = INVISIBLE;
            if (hotImg != null) {
                if (hotImg.pic_type == 2) {
                    if (!TextUtils.isEmpty(hotImg.fgif_thumb)) {
                        setPicUrl(hotImg.fgif_thumb);
                        visibility = VISIBLE;
                    }
                } else if (hotImg.pic_type == 1) {
                    if (!TextUtils.isEmpty(hotImg.fthumb)) {
                        setPicUrl(hotImg.fthumb);
                        visibility = VISIBLE;
                    }
                }
            }
        setVisibility(visibility);
    }

    /**
     * Sets both the listener and the position passed back on click. setOnViewDataClickListener
     * changes only the listener and keeps the last position, which starts at 0.
     */
    public void bindClickListener(OnViewDataClickListener onClickListener, int position) {
        this.clickListener = onClickListener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // No callback is made until both a listener and an image have been set.
        if (null != clickListener && null != hotImg) {
            clickListener.onViewDataClick(this, hotImg, position);
        }
    }

    public void setFrescoScaleType(ScalingUtils.ScaleType frescoScaleType){
        if(imageView.getHierarchy() != null){
            imageView.getHierarchy().setActualImageScaleType(frescoScaleType);
        }
    }

    public void setOnViewDataClickListener(
            OnViewDataClickListener onViewDataClickListener) {
        this.clickListener = onViewDataClickListener;
    }

    public void setPlaceholderImage(int resId) {
        if(imageView.getHierarchy() != null){
            imageView.getHierarchy().setPlaceholderImage(getResources().getDrawable(resId), ScalingUtils.ScaleType.CENTER_CROP);
        }
    }

    public interface OnViewDataClickListener{
        void onViewDataClick(DouTuImgLayout view, DouTuHotImg dataBean, int pos);
    }
}
