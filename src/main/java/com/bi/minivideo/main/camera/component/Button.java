/*
 * Round image-and-title button for a dynamically built component panel. A tap runs the optional
 * click listener, then emits a JSON click event and a config message.
 */
package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bi.minivideo.json.EventJsonUtil;
import com.bi.minivideo.main.R;
import com.yy.mobile.image.SodaCircleImageView;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.log.MLog;

import java.util.HashMap;

/**
 * <p>
 * 按鈕組件
 */

public class Button extends DynamicBaseComponent {

    public Button(Context context) {
        super(context);
    }

    /**
     * Payload shapes serialized by EventJsonUtil; value is never assigned for a button click.
     */
    @DontProguardClass
    public static class ButtonEvent {
        int event;
        ComponentEvent component;
    }

    @DontProguardClass
    public static class ComponentEvent {
        int id;
        String event;
        String value;
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        // Inflate layout
        RelativeLayout.inflate(context, R.layout.lua_button_layout, this);

        imageView = (SodaCircleImageView) findViewById(R.id.button_image);
        titleView = (TextView) findViewById(R.id.button_title);
        // Only the image is clickable; the title is not wired.
        imageView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick();
            }
            dispatchClickEvent();
        });
    }

    /**
     * The two listeners are independent. eventListener gets {event 2999, component id, "onClick"}
     * as JSON, and configCallback gets a one-entry map from the first key, trimmed, to an empty
     * string; with no keys, the config step sends nothing.
     */
    private void dispatchClickEvent() {
        if (eventListener != null) {
            ComponentEvent component = new ComponentEvent();
            component.id = componentId;
            component.event = "onClick";
            ButtonEvent buttonEvent = new ButtonEvent();
            buttonEvent.event = 2999;
            buttonEvent.component = component;
            String s = EventJsonUtil.toJson(buttonEvent);
            eventListener.onEventJson(s);
            MLog.info("Button", "jsonEvent ：" + s);
        }
        if (configCallback != null) {
            HashMap<String, Object> map = new HashMap<>();
            if (keys.size() > 0) {
                map.put(keys.get(0).trim(), "");
                configCallback.onSendConfig(map);
            }
        }
    }

}
