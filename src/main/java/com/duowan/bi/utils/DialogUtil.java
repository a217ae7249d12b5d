/*
 * Builds and shows the app's shared dialogs: ConfirmDialog2 for confirmations and permission or
 * notification prompts, AlertDialog for plain two-button questions. Every helper shows its dialog
 * before returning. The index a listener hears depends on the helper, so a caller must match the
 * scheme of the one it uses. The notification and permission prompts share openAppSettings, which
 * opens the system details page for this package.
 */
package com.duowan.bi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.duowan.bi.view.ConfirmDialog2;

/**
 * Dialogs the screens show in common.
 */
public class DialogUtil {

    /**
     * A confirm dialog; listener hears 0 for the left button and 1 for the right one.
     */
    public static ConfirmDialog2 showConfirmDialog(Activity activity, String title, String message, String leftText,
                                                   String rightText, DialogInterface.OnClickListener listener) {
        ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        // A null title skips setTitleText, so no title text is set on the dialog.
        if (title != null) {
            dialog.setTitleText(title);
        }
        // Each setter returns the dialog, which lets the calls chain; texts and listener are
        // passed on without null checks.
        dialog.setMessage(message).setNegativeText(leftText).setPositiveText(rightText).setOnButtonClickListener(listener);
        dialog.show();
        // Returned already showing, so a caller can keep it and dismiss it later.
        return dialog;
    }

    /**
     * Asks before leaving an unsent text: the left button closes the screen, the right one keeps
     * editing.
     */
    public static ConfirmDialog2 showConfirmDialog(final Activity activity, String title, String message, String leftText,
                                                   String rightText) {
        return showConfirmDialog(activity, title, message, leftText, rightText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing first means the dialog is gone before the activity finishes.
                dialog.dismiss();
                if (which == ConfirmDialog2.BUTTON_LEFT) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * A dialog with two buttons; listener hears 0 for the first (positiveText) and 1 for the
     * second.
     */
    public static void showDialog(Context context, String title, String message, String positiveText, String negativeText,
                                  final DialogInterface.OnClickListener listener) {
        // AlertDialog passes its own negative constants as which; each button's wrapper replaces
        // them with a fixed 0 or 1.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed: the button then only closes the dialog,
                        // which AlertDialog does by itself after a click.
                        if (listener != null) {
                            listener.onClick(dialog, 0);
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(dialog, 1);
                        }
                    }
                }).show();
    }

    public static void showDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        // Passes a null title and fixed 确定/取消 texts, so the listener hears 0 for 确定 and 1 for 取消.
        showDialog(context, null, message, "确定", "取消", listener);
    }

    /**
     * When the app may not post notifications, explains why it wants to and offers the settings.
     */
    public static void showNotificationTips(final Context context, String message, boolean cancelable) {
        // Shows nothing when notifications are already allowed, so callers may call this on every
        // visit.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return;
        }
        // Takes any Context, unlike the permission prompt; cancelable only goes to
        // setCancelableOnBack.
        new ConfirmDialog2(context).setMessage(message).setNegativeText("取消").setPositiveText("去开启")
                .setCancelableOnBack(cancelable)
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the right button, 去开启, leads to settings; the left one just closes
                        // the dialog.
                        if (which == ConfirmDialog2.BUTTON_RIGHT) {
                            openAppSettings(context);
                        }
                    }
                }).show();
    }

    /**
     * Despite its general name, this overload is the notification prompt and shows nothing when
     * notifications are on.
     */
    public static void showDialog(Context context, String message, boolean cancelable) {
        showNotificationTips(context, message, cancelable);
    }

    public static void showTipsDialog(Activity activity, String message, boolean cancelable) {
        showNotificationTips(activity, message, cancelable);
    }

    /**
     * Asks before reporting content; listener hears 0 for "举报" and 1 for "取消".
     */
    public static void showReportDialog(Context context, DialogInterface.OnClickListener listener) {
        // Goes through the AlertDialog helper with no title, not through ConfirmDialog2.
        showDialog(context, null, "确定要举报吗？", "举报", "取消", listener);
    }

    /**
     * The storage permission was refused: offers the app's settings to grant it.
     */
    public static void showPermissionDialog(Activity activity) {
        // Fixed storage message; other permissions go straight to showPermissionTip with their own
        // text.
        showPermissionTip(activity, "需要存储权限才能保存和读取图片，请在设置中开启");
    }

    public static void showPermissionDeniedDialog(Activity activity) {
        showPermissionDialog(activity);
    }

    /**
     * A permission was refused: tells why it is needed and offers the app's settings.
     */
    public static void showPermissionTip(final Activity activity, String message) {
        // Built on the activity passed in, whose settings page request follows the same
        // right-button rule.
        new ConfirmDialog2(activity).setMessage(message)
                .setNegativeText("取消").setPositiveText("去设置")
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == ConfirmDialog2.BUTTON_RIGHT) {
                            openAppSettings(activity);
                        }
                    }
                }).show();
    }

    private static void openAppSettings(Context context) {
        // The package: uri selects this app's own details page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity fails; an Activity opens settings in its
        // current task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
