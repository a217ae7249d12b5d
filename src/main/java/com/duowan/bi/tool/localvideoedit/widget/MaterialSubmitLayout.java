package com.duowan.bi.tool.localvideoedit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.entity.MaterialItem;

import java.util.Locale;

/**
 * The make button of a material made on the phone. Its text follows the material's state: -1 its
 * resources are still to be downloaded (with their size), 1 locked, otherwise ready. When the
 * material offers a paid watermark-free version, two buttons stand side by side instead: make
 * with the watermark, or without it.
 */
public class MaterialSubmitLayout extends LinearLayout {
    public final TextView submitButton;
    private final TextView waterButton;
    private final TextView noWaterButton;
    private String submitText = "立即制作";

    public MaterialSubmitLayout(Context context) {
        this(context, null);
    }

    public MaterialSubmitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int pad = dp(12);
        setPadding(pad, dp(8), pad, dp(8));
        submitButton = createButton(0xffffd24d);
        waterButton = createButton(0xfff2f2f2);
        waterButton.setText("带水印制作");
        noWaterButton = createButton(0xffffd24d);
        noWaterButton.setText("去水印制作");
        addView(waterButton, buttonParams(0));
        addView(noWaterButton, buttonParams(dp(8)));
        addView(submitButton, buttonParams(0));
        showSwitchButtons(false);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private TextView createButton(int color) {
        TextView button = new TextView(getContext());
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(0xff333333);
        button.setBackgroundColor(color);
        return button;
    }

    private LayoutParams buttonParams(int leftMargin) {
        LayoutParams params = new LayoutParams(0, dp(44), 1);
        params.leftMargin = leftMargin;
        return params;
    }

    private void showSwitchButtons(boolean show) {
        waterButton.setVisibility(show ? VISIBLE : GONE);
        noWaterButton.setVisibility(show ? VISIBLE : GONE);
        submitButton.setVisibility(show ? GONE : VISIBLE);
    }

    public void setSubmitText(String text) {
        if (!TextUtils.isEmpty(text)) {
            submitText = text;
        }
        submitButton.setText(submitText);
    }

    /**
     * @param state      -1 resources to download, 1 locked, 0 or 2 and above ready
     * @param sizeMb     size of the resources to download
     * @param switchShow whether the watermark choice is offered
     */
    public void bindState(int state, MaterialItem material, float sizeMb, boolean switchShow) {
        setVisibility(VISIBLE);
        if (state == -1) {
            showSwitchButtons(false);
            submitButton.setText(sizeMb > 0
                    ? String.format(Locale.getDefault(), "下载素材(%.1fM)", sizeMb)
                    : "下载素材");
        } else if (state == 1) {
            showSwitchButtons(false);
            submitButton.setText("解锁后" + submitText);
        } else {
            showSwitchButtons(switchShow);
            submitButton.setText(submitText);
        }
    }

    public void setSubmitClickListener(OnClickListener listener) {
        submitButton.setOnClickListener(listener);
    }

    public void setWaterListener(OnClickListener listener) {
        waterButton.setOnClickListener(listener);
    }

    public void setNoWaterListener(OnClickListener listener) {
        noWaterButton.setOnClickListener(listener);
    }
}
