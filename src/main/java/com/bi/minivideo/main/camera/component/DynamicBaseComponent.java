package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yy.mobile.image.SodaCircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A control of an effect's own panel (button, switch, colour slider, web icon): it shows an icon
 * and a title, and tells the effect what it sets through its {@link OnConfigCallback} (and the
 * effect's script through its event listener, as JSON). keys, minValues and maxValues are the
 * effect parameters the control sets and their ranges.
 */
public class DynamicBaseComponent extends RelativeLayout {

    /**
     * What a control tells the panel that applies the effect.
     */
    public interface OnConfigCallback {
        void onChangeWebResourceFile();

        void onColor(int color);

        void onParseFinish();

        void onRotate(int rotation);

        void onScale(float scale);

        /**
         * isDpItem: the effect is previewed while the control is selected; haDrawed: chosen by the user.
         */
        void onSelected(boolean selected, boolean isDpItem, DynamicBaseComponent component, boolean haDrawed);

        void onSendConfig(HashMap<String, Object> data);

        void onSpeed(float speed);

        void onText(String text);

        void onTouch(MotionEvent event, HashMap<String, Object> touchData, float translateX, float translateY);
    }

    public interface OnComponentClickListener {
        void onClick();
    }

    public interface OnEventListener {
        void onEventJson(String json);
    }

    public int componentId;
    public String componentName;
    public OnConfigCallback configCallback;
    public OnEventListener eventListener;
    public OnComponentClickListener clickListener;
    public List<String> keys = new ArrayList<>();
    public List<String> minValues = new ArrayList<>();
    public List<String> maxValues = new ArrayList<>();
    public String selectedIcon;
    public String unselectedIcon;
    protected boolean selected;
    protected SodaCircleImageView imageView;
    protected TextView titleView;

    public DynamicBaseComponent(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Subclasses inflate their layout here and find imageView and titleView.
     */
    public void initView(Context context) {
    }

    /**
     * Back to not selected, with the unselected icon.
     */
    public void reset() {
        selected = false;
        setIcon(unselectedIcon);
    }

    /**
     * Shows the icon at this path or url.
     */
    public void setIcon(String icon) {
        if (imageView != null && !TextUtils.isEmpty(icon)) {
            Glide.with(getContext()).load(icon).into(imageView);
        }
    }
}
