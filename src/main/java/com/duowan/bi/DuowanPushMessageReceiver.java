/*
 * Handles push broadcasts: for a registration-success broadcast addressed to this app's own
 * package, it reads the push service number and credentials from the intent and passes them to
 * PushRegistrar. Every received action is logged first.
 */
package com.duowan.bi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.push.PushRegistrar;
import com.duowan.dwpush.PushLogger;

public class DuowanPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Compared with the app's own package name below, so registration results meant for other
        // packages are ignored.
        String pkgName = intent.getStringExtra("pkg_name");
        PushLogger.log((Object)("action: " + action + "; pkgName: " + pkgName));
        if ("com.duowan.push.action.msg_received".equals(action)) {
            // Incoming messages need no handling here.
        } else if ("com.duowan.push.action.regist_success".equals(action)
                && context.getPackageName().equals(pkgName)) {
            // A missing extra defaults to -1, which matches no case, so nothing is saved or
            // registered.
            int pushSrv = intent.getIntExtra("push_service", -1);
            switch (pushSrv) {
                case 0: {
                    // Service 0 supplies a user id and channel id, both stored via UserModel
                    // before being registered.
                    String userId = intent.getStringExtra("userid");
                    String channelId = intent.getStringExtra("channelid");
                    UserModel.saveBaiduUserId(userId);
                    UserModel.saveBaiduChannelId(channelId);
                    PushRegistrar.registerChannel(0, channelId, userId);
                    PushLogger.log((Object)("pushSrv: " + pushSrv + "; userId: " + userId +
                            "; channelId: " + channelId));
                    break;
                }
                case 1:
                case 2: {
                    // Services 1 and 2 supply a single token instead.
                    String token = intent.getStringExtra("regist_token");
                    PushLogger.log((Object)("pushSrv: " + pushSrv + "; token: " + token));
                    // Service 1 is reported as 2 and service 2 as 1.
                    PushRegistrar.registerToken(
                            pushSrv == 1 ? 2 : 1, token);
                    break;
                }
            }
        }
    }
}
