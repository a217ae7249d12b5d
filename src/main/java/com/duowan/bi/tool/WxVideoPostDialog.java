/*
 * Builds its whole layout in code in the constructor: a title, the steps text and a row of two
 * equal-width buttons, with sizes turned from dp into pixels by dp(). Both buttons use the dialog
 * as their listener. Every click dismisses first, and only the open button then looks up WeChat's
 * launch intent and starts it, with a toast when the app is missing. The window background is made
 * transparent so only the white content panel shows.
 */
package com.duowan.bi.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.view.ToastUtil;

/**
 * How to post a made video to WeChat Moments (old video result screen): the video is in the album;
 * in WeChat, Moments, the camera button, "从相册选择". "打开微信" opens WeChat.
 */
public class WxVideoPostDialog extends Dialog implements View.OnClickListener {
    /**
     * Supplies the context, the display metrics for dp, and the package manager, and starts
     * WeChat.
     */
    private final Activity activity;
    private final TextView openButton;
    private final TextView cancelButton;

    public WxVideoPostDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // 20 dp of padding on every side, which is 40 px at density 2.
        int padding = dp(20);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(activity);
        title.setText("发布视频到朋友圈");
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setGravity(Gravity.CENTER);
        content.addView(title);

        TextView steps = new TextView(activity);
        steps.setText("视频已保存到相册。\n打开微信 → 朋友圈 → 右上角相机 → 从相册选择，选中刚保存的视频即可发布。");
        steps.setTextColor(Color.parseColor("#666666"));
        steps.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        steps.setLineSpacing(dp(4), 1f);
        LinearLayout.LayoutParams stepsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stepsParams.topMargin = dp(12);
        content.addView(steps, stepsParams);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // createButton uses activity and registers this dialog as listener, so it must run after
        // activity is assigned.
        cancelButton = createButton("取消", "#F2F2F2");
        openButton = createButton("打开微信", "#1AAD19");
        // createButton gives every button the dark text colour, and the open button gets white
        // text on top of that.
        openButton.setTextColor(Color.WHITE);
        // A width of 0 with weight 1 splits the row evenly between the two buttons, with a 10 dp
        // gap to the right of cancel.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, dp(40), 1);
        cancelParams.rightMargin = dp(10);
        buttons.addView(cancelButton, cancelParams);
        buttons.addView(openButton, new LinearLayout.LayoutParams(0, dp(40), 1));
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dp(20);
        content.addView(buttons, buttonsParams);

        setContentView(content);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private TextView createButton(String text, String color) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(Color.parseColor("#333333"));
        button.setBackgroundColor(Color.parseColor(color));
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Converts through the display metrics and truncates to int: 4 dp at density 2.75 gives 11 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the branch closes the dialog for both buttons; the missing-app toast
        // still shows afterwards.
        dismiss();
        if (v == openButton) {
            // The lookup returns null when the package is not installed or has no launchable
            // activity.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            if (intent == null) {
                ToastUtil.show("没有安装微信");
                return;
            }
            // NEW_TASK opens WeChat in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
