/*
 * Shows a full-screen guide that lets the user switch off the floating window. The guide layout
 * reports which button was pressed. A status of 0 disables FloatWindowManager, stops
 * FloatWindowService and records the close in two analytics channels. After any button press, or a
 * tap on the main layout, the activity finishes with a push-down transition.
 */
package com.duowan.bi.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.floatwindow.view.FloatWindowGuideTipsLayout;
import com.duowan.bi.proto.request.ReportEventCall;
import com.umeng.analytics.MobclickAgent;

/**
 * 点击关闭顶部弹出提示
 */
public class FloatWinCloseTipsActivity extends BaseActivity implements View.OnClickListener {
    private FloatWindowGuideTipsLayout guideTipsLayout;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity Context such as a service.
     * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the guide out of the recent-tasks list.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FloatWinCloseTipsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish() means every close path, button or tap, gets the same exit animation.
        // overridePendingTransition must run right after super.finish() to apply to this
        // transition.
        overridePendingTransition(R.anim.activity_enter_anim_push_up, R.anim.activity_exit_anim_push_down);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        guideTipsLayout = new FloatWindowGuideTipsLayout(this);
        setContentView(guideTipsLayout);
        guideTipsLayout.showGuide();

        guideTipsLayout.setOnCloseFWBtnClickListener(new FloatWindowGuideTipsLayout.OnCloseFWBtnClickListener() {
            @Override
            public void buttonClick(int status) {
                // Only status 0 switches the floating window off. Any other status just dismisses
                // the guide through the finish() below.
                if (status == 0) {
                    FloatWindowManager.instance.setEnable(false);
                    FloatWindowService.stopFloatWindow(FloatWinCloseTipsActivity.this);

                    MobclickAgent.onEvent(FloatWinCloseTipsActivity.this, "CloseFWByLongClick");
                    ReportEventCall.reportEvent("closeFWByLongClick");
                }
                finish();
            }
        });
        // A tap on the layout's main area calls onClick, which closes the guide without changing
        // the floating window state.
        guideTipsLayout.findViewById(R.id.main_layout).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public boolean initViews() {
        return true;
    }

    @Override
    public void initData() {

    }

    @Override
    protected int getTitleBarLayoutId() {
        return -1;
    }
}
