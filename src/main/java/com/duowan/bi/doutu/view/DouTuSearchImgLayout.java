/*
 * Shows one hot-image cell, a thumbnail with a title inside a stroked frame. setData binds an item
 * and its index and hides the cell when there is no thumbnail for its type. Taps are passed to a
 * ViewClickListener along with the bound item and index. setLayoutParams keeps the thumbnail
 * square at the width the cell is given.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.view.DensityUtil2;
import com.facebook.drawee.view.SimpleDraweeView;

public class DouTuSearchImgLayout extends RelativeLayout implements View.OnClickListener {

    private SimpleDraweeView imageView;
    private TextView titleView;
    private DouTuHotImg hotImg;
    private int position;//索引位置
    private ViewClickListener listener;

    public DouTuSearchImgLayout(Context context) {
        this(context, null);
    }

    public DouTuSearchImgLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DouTuSearchImgLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A 0.7dp inset on every side keeps the stroked background visible around the image.
        int padding = DensityUtil2.dip2px(0.7f);
        this.setPadding(padding,padding,padding,padding);
        this.setGravity(Gravity.CENTER);
        this.setBackgroundResource(R.drawable.doutu_stroke_bg);

        inflate(context, R.layout.doutu_search_img_layout, this);
        imageView = (SimpleDraweeView) findViewById(R.id.doutu_search_img_sdv);
        titleView = (TextView) findViewById(R.id.doutu_search_img_tv);
        this.setOnClickListener(this);
    }


    /**
     * Starts from INVISIBLE, so a cell without a usable thumbnail still keeps its slot in the
     * layout. Type 2 needs fgif_thumb and type 1 needs fthumb; any other type stays invisible. A
     * null img leaves the earlier image and title in place but hides them, and stores null so taps
     * are ignored.
     */
    public void setData(DouTuHotImg img, int position) {
        this.hotImg = img;
        this.position = position;
        int visibility = INVISIBLE;
        if (img != null) {
            if (img.pic_type == 2) {
                if (!TextUtils.isEmpty(img.fgif_thumb)) {
                    ImageSelectorUtil.loadImage(imageView, img.fgif_thumb);
                    visibility = VISIBLE;
                }
            } else if (img.pic_type == 1) {
                if (!TextUtils.isEmpty(img.fthumb)) {
                    visibility = VISIBLE;
                    ImageSelectorUtil.loadImage(imageView, img.fthumb);
                }
            }
            // The title is set even when the cell ends up invisible, and a null title becomes
            // empty text.
            titleView.setText(img.title==null ? "" : img.title);
        }

        this.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && hotImg != null) {
            listener.onViewClick(this, hotImg, position);
        }
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params != null) {
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(params.width, params.width);
            imageView.setLayoutParams(layoutParams);
        }
    }

    public interface ViewClickListener {
        void onViewClick(DouTuSearchImgLayout layout, DouTuHotImg hotImg, int position);
    }

    public void setOnViewClickListener(ViewClickListener listener) {
        this.listener = listener;
    }
}
