/*
 * Shows a finished picture, read from a file path passed in the launch intent, and lets the user
 * share it to QQ or WeChat or close the whole editing flow. start puts the path into the intent,
 * and initData reads it back. If the file is missing, initData shows a toast and finishes, leaving
 * resultFile null, which onClick checks before sharing. The right-hand text action posts a
 * MixImageCloseEvent on the default EventBus so that subscribers elsewhere can close too, and then
 * finishes this page.
 */
package com.duowan.bi.biz.miximage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.ebevent.MixImageCloseEvent;
import com.duowan.bi.floatwindow.FloatWindowManager;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The decorated picture (already in the album): send it to QQ or WeChat, or go on decorating
 * (back). "完成" closes the editor too.
 */
public class MixImageResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key: start writes the picture's path under it and initData reads it.
     */
    private static final String EXT_RESULT_PATH = "ext_result_path";

    private SimpleDraweeView resultView;
    private View qqButton;
    private View wxButton;
    /**
     * Set only after initData has found the file on disk; it stays null otherwise.
     */
    private File resultFile;

    public static void start(Context context, String resultPath) {
        Intent intent = new Intent(context, MixImageResultActivity.class);
        intent.putExtra(EXT_RESULT_PATH, resultPath);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as the application.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.mix_image_result_activity);
        resultView = findViewById(R.id.result_sdv);
        qqButton = findViewById(R.id.share_qq_btn);
        wxButton = findViewById(R.id.share_wx_btn);
        return true;
    }

    @Override
    public void initData() {
        setTitleText("保存成功");
        setRightText("完成");
        String path = getIntent().getStringExtra(EXT_RESULT_PATH);
        // A null, empty or deleted path ends the page at once, so the share buttons never act on a
        // missing file.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            ToastUtil.show("图片不见了，请重新制作");
            finish();
            return;
        }
        resultFile = new File(path);
        resultView.setImageURI(Uri.fromFile(resultFile));
    }

    @Override
    public void bindListeners() {
        qqButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
    }

    @Override
    public void onRightTextClick() {
        EventBus.getDefault().post(new MixImageCloseEvent());
        finish();
    }

    @Override
    public void onClick(View v) {
        if (resultFile == null) {
            return;
        }
        // Only the two share buttons get this listener, so any view other than the QQ button is
        // treated as WeChat.
        int app = v == qqButton ? FloatWindowManager.APP_QQ : FloatWindowManager.APP_WX;
        StatisticsUtil2.onEvent("StickerMixResultShare", app == FloatWindowManager.APP_QQ ? "QQ" : "WX");
        // If the other app fails to start, the exception is caught and shown as a toast, so the
        // page does not crash.
        try {
            FloatWindowManager.shareTo(this, app, resultFile, false);
        } catch (Exception e) {
            ToastUtil.show(app == FloatWindowManager.APP_QQ ? "启动QQ失败" : "启动微信失败");
        }
    }

    @Override
    public int getPageId() {
        return 1;
    }
}
