/*
 * Helps the user follow an official account in a chat app. copyOfficialAccount puts the account id
 * on the clipboard. showFollowDialog shows a one-button dialog whose button calls openWeChat,
 * which launches the app's launcher activity when ShareManager reports the app installed. Each
 * entry point does nothing for a null activity, and failures show up as toasts, not exceptions.
 */
package com.duowan.bi.utils;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.bigger.share.ShareManager;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ToastUtil;

public class WeChatUtils {

    public static void copyOfficialAccount(Activity activity) {
        if (activity != null) {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                // Uses the plain-text setText call rather than building a ClipData.
                cm.setText("sample_account");
            } else {
                ToastUtil.showWarning("微信公众号复制失败");
            }
        }
    }

    public static void openWeChat(Activity activity) {
        if (activity != null) {
            // Checks installation first, so a missing app gets its own toast instead of a launch
            // failure.
            if (ShareManager.getInstance().isWeChatInstalled()) {
                try {
                    Intent intent = new Intent();
                    // Names the launcher activity as an explicit component, so the system shows no
                    // app chooser.
                    ComponentName com = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK starts the other app in its own task, separate from this
                    // activity's.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(com);
                    activity.startActivityForResult(intent, 0);
                } catch (Exception e) {
                    ToastUtil.show("打开微信失败");
                }
            } else {
                ToastUtil.show("微信未安装");
            }
        }
    }

    public static void showFollowDialog(final Activity activity) {
        if (activity != null) {
            ConfirmDialog2 dialog = new ConfirmDialog2(activity);
            // Hiding the negative button leaves one button, so every click reaches the listener as
            // the right button or is dismissed.
            dialog.setTitleText("微信公众号已复制").setMessage("欢迎关注Biu神器公众号：sample_account，第一时间通知素材上新！有任何问题可以随时在公众号反馈哟！").setPositiveButtonText("打开微信").setPositiveButtonTextColor(0xFF333333).setNegativeButtonVisibility(View.GONE);
            dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the right button (打开微信) opens WeChat, and every click dismisses the dialog.
                    if (which == ConfirmDialog2.BUTTON_RIGHT) {
                        openWeChat(activity);
                    }
                    dialog.dismiss();
                }
            });
            // Shown immediately; the listener below keeps the activity reference for openWeChat.
            dialog.show();
        }
    }

}
