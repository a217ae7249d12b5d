/*
 * Hue slider for the dynamic component panel: tapping the icon shows or hides a seek bar. Each
 * progress step is divided by 100 into a fraction, which is emitted as a JSON slide event and,
 * through configCallback, as an ARGB color from hueToColor. setValue maps an outside value between
 * the first min and max onto the bar, and setDirection can mirror the layout to the right edge.
 */
package com.bi.minivideo.main.camera.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bi.minivideo.json.EventJsonUtil;
import com.bi.minivideo.main.R;
import com.yy.mobile.image.SodaCircleImageView;
import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

/**
 * <p>
 * 顏色滑動調色板
 */

public class ColorSlider extends DynamicBaseComponent {

    private SeekBar seekBar;
    private View sliderBackground;

    public ColorSlider(Context context) {
        super(context);
    }

    @DontProguardClass
    public static class SliderEvent {
        int event;
        ComponentEvent component;
    }

    @DontProguardClass
    public static class ComponentEvent {
        int id;
        String event;
        float value;
    }

    /**
     * Only direction 1 changes anything: the bar gets a 25 dp right margin and is rotated 180
     * degrees so it fills from the right, and the icon and title move to right gravity.
     */
    public void setDirection(int direction) {
        if (direction == 1) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) seekBar.getLayoutParams();
            lp.rightMargin = (int) ResolutionUtils.convertDpToPixel(25, getContext());
            lp.leftMargin = 0;
            seekBar.setRotation(180);

            FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            imageParams.gravity = Gravity.RIGHT;
            imageView.requestLayout();

            FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) titleView.getLayoutParams();
            titleParams.gravity = Gravity.RIGHT;
            titleView.requestLayout();
        }
    }

    public void setValue(String value) {

        float max = StringUtils.safeParseFloat(maxValues.get(0));
        float min = StringUtils.safeParseFloat(minValues.get(0));
        float val = StringUtils.safeParseFloat(value);
        // Normalises into the 0..1 span of the min..max range: min 0, max 10 and value 5 give 0.5,
        // which becomes progress 50.
        val = (val - min) / (max - min);

        seekBar.setProgress((int) (val * 100));
        // setProgress notifies the change listener only when the progress actually changes; this
        // explicit dispatch reports the value even when it does not.
        dispatchSlideEvent(seekBar.getProgress());
    }

    public void hideSlider() {
        // The bar is removed from layout, while the background is only made invisible and keeps
        // its space.
        seekBar.setVisibility(View.GONE);
        selected = false;
        sliderBackground.setVisibility(View.INVISIBLE);
    }

    @Override
    public void reset() {
        super.reset();
        hideSlider();
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        // Inflate layout
        RelativeLayout.inflate(context, R.layout.lua_slider_layout, this);

        imageView = (SodaCircleImageView) findViewById(R.id.button_image);
        titleView = (TextView) findViewById(R.id.button_title);
        seekBar = (SeekBar) findViewById(R.id.normal_seekbar);
        seekBar.setProgressDrawable(getResources().getDrawable(com.bi.baseui.R.drawable.edit_color_picker));
        seekBar.setThumb(getResources().getDrawable(com.bi.baseui.R.drawable.color_seekbar_thumb));
        sliderBackground = findViewById(R.id.slider_bg_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (configCallback != null) {
                    selected = !selected;
                    configCallback.onSelected(selected, true, ColorSlider.this, true);
                } else {
                    selected = !selected;
                }
                // Visibility follows the flipped flag, so a second tap leaves the same state as
                // hideSlider.
                if (!selected) {
                    seekBar.setVisibility(View.GONE);
                    sliderBackground.setVisibility(View.INVISIBLE);
                } else {
                    seekBar.setVisibility(View.VISIBLE);
                    sliderBackground.setVisibility(View.VISIBLE);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dispatchSlideEvent(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void dispatchSlideEvent(int progress) {
        if (eventListener != null) {
            ComponentEvent component = new ComponentEvent();
            component.id = componentId;
            component.event = "onSlide";
            component.value = progress / 100.f;
            SliderEvent sliderEvent = new SliderEvent();
            sliderEvent.event = 2999;
            sliderEvent.component = component;
            String s = EventJsonUtil.toJson(sliderEvent);
            eventListener.onEventJson(s);
            MLog.info("ColorSlider", "jsonEvent ：" + s);

        }
        // Guarded on keys only; the color goes through onColor rather than a config map.
        if (configCallback != null && keys != null) {
            configCallback.onColor(hueToColor(progress / 100.f));
        }
    }

    /**
     * Maps a hue fraction to an opaque color around the wheel in six linear ramps of about 1/6
     * each: red to yellow, green, cyan, blue, magenta and back to red. Exactly 0 returns fully
     * transparent white instead of red, and values above 1 fall through to 0. Example: 0.1 gives
     * green 0.1/0.1666 ≈ 0.6, so the result is 0xFFFF9900.
     */
    public int hueToColor(float h) {
        if (h == 0) {
            return 0x00ffffff;
        } else if (h < 0.3333f) {
            if (h <= 0.1666f) {
                return packArgb(1.f, 1.f, h / 0.1666f, 0.f);
            } else {
                return packArgb(1.f, (0.1666f - Math.abs(h - 0.1666f)) / 0.1666f, 1.f, 0.f);
            }
        } else if (h >= 0.3333f && h <= 0.6666f) {
            h = h - 0.3333f;
            if (h <= 0.1666f) {
                return packArgb(1.f, 0.f, 1.f, h / 0.1666f);

            } else {
                return packArgb(1.f, 0.f, (0.1666f - Math.abs(h - 0.1666f)) / 0.1666f, 1.f);

            }
        } else if (h > 0.6666f && h <= 1.f) {
            h = h - 0.6666f;
            if (h <= 0.1666f) {
                return packArgb(1.f, h / 0.1666f, 0.f, 1.f);

            } else {
                return packArgb(1.f, 1.f, 0.f, (0.1666f - Math.abs(h - 0.1666f)) / 0.1666f);
            }
        }
        return 0;
    }

    /**
     * Each channel is scaled to 0..255 and rounded by adding 0.5 before truncation, so 0.5 becomes
     * 128; the channels are then shifted into alpha, red, green, blue order.
     */
    public int packArgb(float a, float r, float g, float b) {
        return ((int) (a * 255.0f + 0.5f) << 24)
                | ((int) (r * 255.0f + 0.5f) << 16)
                | ((int) (g * 255.0f + 0.5f) << 8)
                | (int) (b * 255.0f + 0.5f);
    }

}
