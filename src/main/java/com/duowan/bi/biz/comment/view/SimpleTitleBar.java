/*
 * A title bar with a back button, title text and an icon loaded from a URI. All three constructors
 * go through initView, which inflates the layout into this view and caches the three children. The
 * setters then act on those cached children: one shared back listener, the icon image and the
 * visibility of the icon and text.
 */
package com.duowan.bi.biz.comment.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;

public class SimpleTitleBar extends RelativeLayout {

    ImageView backButton;
    TextView titleText;
    SimpleDraweeView titleIcon;

    public SimpleTitleBar(Context context) {
        super(context);
        initView(context,null);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Passing true attaches the inflated children directly to this RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.simple_title_bar,this,true);
        backButton = findViewById(R.id.btn_back);
        titleText = findViewById(R.id.tv_title_text);
        titleIcon = (SimpleDraweeView) findViewById(R.id.sdv_title_icon);
    }

    /**
     * The same listener goes on all three views, so tapping the title or the icon acts just like
     * the back button.
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
        titleText.setOnClickListener(listener);
        titleIcon.setOnClickListener(listener);
    }

    public void setTitleBarIcon(Uri uri) {
        // Decoded at 100x100. The icon's visibility is not changed here, so an icon hidden with
        // setTitleBarIconVisibility stays hidden after loading.
        ImageSelectorUtil.loadImage(titleIcon,uri, new ResizeOptions(100,100),null);
    }

    public void setTitleBarIconVisibility(int visibility) {
        titleIcon.setVisibility(visibility);
    }

    public void setTitleBarText(CharSequence text) {
        titleText.setText(text);
    }

    public void setTitleBarTextVisibility(int visibility) {
        titleText.setVisibility(visibility);
    }

    public SimpleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public SimpleTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

}
