/*
 * Toggle button for the dynamic component panel whose state is a float parsed from its value: the
 * first min value means off and anything else means on. A tap flips selected, tells
 * configCallback, applies the max or min value, and then emits a JSON click event. A first key of
 * "SODA:Rate" routes the value to onSpeed instead of onSendConfig.
 */
package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bi.minivideo.json.EventJsonUtil;
import com.bi.minivideo.main.R;
import com.yy.mobile.image.SodaCircleImageView;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

import java.util.HashMap;

/**
 *
 * 开关按鈕
 */

public class CheckBox extends DynamicBaseComponent {

    /**
     * Last applied value; dispatchClickEvent resends it as the rate.
     */
    private float speed = 0.f;

    public CheckBox(Context context) {
        super(context);
    }

    @DontProguardClass
    public static class CheckBoxEvent {
        int event;
        ComponentEvent component;
    }

    @DontProguardClass
    public static class ComponentEvent {
        int id;
        String event;
        String value;
    }

    public void setValue(String value) {
        speed = StringUtils.safeParseFloat(value);

        // Selection is derived from the value, not kept from the tap: with min "1", the value
        // "1.0" parses as equal and turns the switch off.
        if (speed == StringUtils.safeParseFloat(minValues.get(0))) {
            selected = false;
            setIcon(unselectedIcon);
        } else {
            selected = true;
            setIcon(selectedIcon);
        }
        // The key must match exactly and untrimmed, unlike the trimmed key used for the config
        // map.
        if (configCallback != null && keys.size() > 0 && keys.get(0).equals("SODA:Rate")) {
            configCallback.onSpeed(speed);
        }
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        // Inflate layout
        RelativeLayout.inflate(context, R.layout.lua_button_layout, this);

        imageView = (SodaCircleImageView) findViewById(R.id.button_image);
        titleView = (TextView) findViewById(R.id.button_title);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSelected receives the flipped state before setValue recomputes it, and
                // setValue leaves the switch on only if the max value differs from the min.
                if (configCallback != null) {
                    selected = !selected;
                    configCallback.onSelected(selected, false, CheckBox.this, true);
                } else {
                    selected = !selected;
                }
                if (selected) {
                    setValue(maxValues.get(0));
                } else {
                    setValue(minValues.get(0));
                }
                dispatchClickEvent();
            }

        });
    }

    private void dispatchClickEvent() {
        if (eventListener != null) {
            ComponentEvent component = new ComponentEvent();
            component.id = componentId;
            component.event = "onClick";
            CheckBoxEvent checkBoxEvent = new CheckBoxEvent();
            checkBoxEvent.event = 2999;
            checkBoxEvent.component = component;
            String s = EventJsonUtil.toJson(checkBoxEvent);
            eventListener.onEventJson(s);
            MLog.info("CheckBox", "jsonEvent ：" + s);
        }
        // For the rate key, onSpeed is sent again with the same speed; other keys send their first
        // key, trimmed, mapped to an empty string.
        if (configCallback != null && keys.size() > 0 && keys.get(0).equals("SODA:Rate")) {
            configCallback.onSpeed(speed);
        } else if (configCallback != null) {
            HashMap<String, Object> map = new HashMap<>();
            if (keys.size() > 0) {
                map.put(keys.get(0).trim(), "");
                configCallback.onSendConfig(map);
            }
        }
    }

}
