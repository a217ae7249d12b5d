/*
 * Shows one image loaded from a URL, hides itself when there is no URL, and remembers an index the
 * caller gives for the cell. bindData does both jobs; setData does the same with index 0.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class MomentCornerImgLayout extends RelativeLayout {
    private SimpleDraweeView sdvView;
    private int index = 0;

    public MomentCornerImgLayout(Context context) {
        this(context, null);
    }

    public MomentCornerImgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.moment_corner_img_layout, this);
        sdvView = (SimpleDraweeView) findViewById(R.id.img_sdv);
        TextView shadowTv = (TextView) findViewById(R.id.img_shadow_tv);

    }

    private void setPicUrl(String picUrl) {
        ImageSelectorUtil.displayImage(sdvView, picUrl);
    }

    public void bindData(String picUrl, int index) {
        this.index = index;
        // A null or empty URL makes the cell INVISIBLE, so it still holds its place in the layout;
        // the index is stored either way.
        if (!TextUtils.isEmpty(picUrl)) {
            setVisibility(VISIBLE);
            setPicUrl(picUrl);
        }else{
            setVisibility(INVISIBLE);
        }
    }


    public int getIndex() {
        return index;
    }

    public SimpleDraweeView getSdvView() {
        return sdvView;
    }

    public void setData(String url){
        bindData(url, 0);
    }

    public void setPlaceholderImage(int resId) {
        // Puts the resource straight on the image view, without going through ImageSelectorUtil.
        sdvView.setImageResource(resId);
    }
}
