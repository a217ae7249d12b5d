package com.duowan.bi.me.phoneverification;

import android.app.Activity;
import android.content.DialogInterface;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.wup.ZB.CommentEx;

/**
 * After the user posts something (a moment, a comment, an emoticon pack), asks a signed-in user
 * whose account has no phone number yet to bind one, and opens phone verification on yes.
 */
public class PhoneVerifyHelper {

    /**
     * Asks only when signed in and UserModel.needBindPhone() says the account still lacks a bound
     * number (it answers true once a number is bound or none is needed).
     */
    public static void checkBindPhone(final Activity activity) {
        if (activity == null || activity.isFinishing() || !UserModel.isLogined() || UserModel.needBindPhone()) {
            return;
        }
        new ConfirmDialog2(activity).setTitle("绑定手机号")
                .setMessage("为了账号安全，发布内容前请先绑定手机号")
                .setPositiveButton("去绑定").setNegativeButton("暂不")
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == ConfirmDialog2.BUTTON_RIGHT) {
                            PhoneVerificationActivity.start(activity);
                        }
                    }
                }).show();
    }

    public static void checkPhoneVerification(Activity activity) {
        checkBindPhone(activity);
    }

    public static void verifyPhone(Activity activity) {
        checkBindPhone(activity);
    }

    /**
     * After a comment was posted: asks when it is the signed-in user's own.
     */
    public static void verifyPhone(Activity activity, CommentEx comment) {
        if (comment != null && comment.lUid == UserModel.getUid()) {
            checkBindPhone(activity);
        }
    }

    public static void onCommentPosted(Activity activity, CommentEx comment) {
        verifyPhone(activity, comment);
    }
}
