package com.bi.minivideo.main.camera.record.speedbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bi.minivideo.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The record speed choice: five modes from very slow (0) over normal (2) to very fast (4). The
 * chosen mode is highlighted and reported with its label, speed factor and its index for games
 * (mode - 2). Choosing a mode in code reports it too, without a tip.
 */
public class SpeedSelectorBar extends LinearLayout {

    /**
     * A mode was chosen. speed is the factor of the recording (2 records twice as fast);
     * vesdkSpeedLevel is what the recorder takes (the same factor); gameIndex is mode - 2.
     */
    public interface OnSpeedChange {
        void onSpeedChange(int speedMode, boolean showTip, String label, float speed, float vesdkSpeedLevel, int gameIndex);
    }

    public static final int NORMAL_MODE = 2;
    private static final float[] SPEEDS = {1f / 3f, 0.5f, 1f, 2f, 3f};
    private static final int[] LABELS = {R.string.speed_very_slow, R.string.speed_slow, R.string.speed_normal,
            R.string.speed_fast, R.string.speed_very_fast};

    private final TextView[] options = new TextView[SPEEDS.length];
    private final List<Integer> disabledModes = new ArrayList<>();
    private OnSpeedChange listener;
    private int mode = NORMAL_MODE;
    private boolean enabled = true;

    public SpeedSelectorBar(Context context) {
        this(context, null);
    }

    public SpeedSelectorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x66000000);
        background.setCornerRadius(4 * density);
        setBackground(background);
        for (int i = 0; i < options.length; i++) {
            TextView option = new TextView(context);
            option.setGravity(Gravity.CENTER);
            option.setTextSize(13);
            option.setText(LABELS[i]);
            final int optionMode = i;
            option.setOnClickListener(v -> choose(optionMode, true));
            addView(option, new LayoutParams(0, (int) (32 * density), 1f));
            options[i] = option;
        }
        refresh();
    }

    public void setOnSpeedChange(OnSpeedChange listener) {
        this.listener = listener;
    }

    public void enable() {
        enabled = true;
        refresh();
    }

    public void disable() {
        enabled = false;
        refresh();
    }

    /**
     * Back to normal speed with every mode allowed.
     */
    public void reset() {
        disabledModes.clear();
        enabled = true;
        choose(NORMAL_MODE, false);
    }

    public void setSpeedMode(int speedMode) {
        if (speedMode >= 0 && speedMode < SPEEDS.length) {
            choose(speedMode, false);
        }
    }

    /**
     * The modes a game does not allow, as game indexes (mode - 2); an empty list allows all.
     */
    public void setSpeedOptions(ArrayList<Integer> disabledIndexes) {
        disabledModes.clear();
        if (disabledIndexes != null) {
            for (Integer index : disabledIndexes) {
                if (index != null) {
                    disabledModes.add(index + NORMAL_MODE);
                }
            }
        }
        refresh();
    }

    private void choose(int speedMode, boolean byUser) {
        if (byUser && (!enabled || disabledModes.contains(speedMode))) {
            return;
        }
        mode = speedMode;
        refresh();
        if (listener != null) {
            listener.onSpeedChange(speedMode, byUser, getContext().getString(LABELS[speedMode]),
                    SPEEDS[speedMode], SPEEDS[speedMode], speedMode - NORMAL_MODE);
        }
    }

    private void refresh() {
        for (int i = 0; i < options.length; i++) {
            boolean allowed = enabled && !disabledModes.contains(i);
            options[i].setTextColor(i == mode ? Color.parseColor("#FFFFE000")
                    : allowed ? Color.WHITE : Color.parseColor("#66FFFFFF"));
        }
    }
}
