package com.bi.basesdk.schemelaunch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bi.basesdk.app.AppContextHolder;
import com.duowan.bi.me.phoneverification.PhoneVerificationActivity;
import com.yy.mobile.util.log.MLog;

import java.util.Map;

/**
 * Opens the screens the scheme URIs lead to. Routes to screens this app does not have
 * (certification, video detail) are logged and end there.
 */
public final class SchemeLauncher {

    private static final String TAG = "SchemeLauncher";
    private static final String RECORD_ACTIVITY = "com.bi.minivideo.main.camera.record.RecordActivity";
    private static final String MUSIC_STORE_ACTIVITY = "com.bi.minivideo.main.music.ui.MusicStoreActivity";
    private static final String MESSAGE_CENTER_ACTIVITY = "com.duowan.bi.me.UserMsgMainActivity";
    private static final String MAIN_ACTIVITY = "com.duowan.bi.BiMainActivity";
    /** The main screen's tabs in their order on screen. */
    private static final String[] MAIN_TABS = {"tab_home", "tab_emoticon", "tab_discover", "tab_me"};

    private SchemeLauncher() {
    }

    /**
     * Opens the record screen with the URI's query values (and topic) in its "bundle" extra;
     * from: who sent the user (the "jump_command_from" extra). newTask starts it in a new task.
     */
    public static void launchRecord(Context context, Map<String, String> params, boolean newTask, String from) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        Intent intent = new Intent().setClassName(context, RECORD_ACTIVITY);
        intent.putExtra("bundle", bundle);
        intent.putExtra("jump_command_from", from);
        start(context, intent, newTask);
    }

    /**
     * Opens the music store on the category id (-1: the default one); the track chosen there goes
     * to the record screen.
     */
    public static void launchMusicStore(Context context, int id) {
        Intent intent = new Intent().setClassName(context, MUSIC_STORE_ACTIVITY);
        intent.putExtra("music_default_navigate_id", id);
        intent.putExtra("music_from_path", "music_from_push");
        start(context, intent, false);
    }

    /**
     * Opens the message centre on its list businessType (1 comments ... 5 notices).
     */
    public static void launchMessageCenter(int businessType) {
        Context context = AppContextHolder.getAppContext();
        Intent intent = new Intent().setClassName(context, MESSAGE_CENTER_ACTIVITY);
        intent.putExtra("ext_which_fragment", businessType);
        start(context, intent, false);
    }

    public static void launchCertify() {
        MLog.info(TAG, "no certification screen in this app");
    }

    public static void launchBindPhone() {
        PhoneVerificationActivity.start(AppContextHolder.getAppContext());
    }

    public static void launchDetail(String topic, int from) {
        MLog.info(TAG, "no video detail screen in this app, topic=" + topic + " from=" + from);
    }

    /**
     * Opens the main screen on its tab of this index.
     */
    public static void launchMainSegment(String index) {
        Context context = AppContextHolder.getAppContext();
        Intent intent = new Intent().setClassName(context, MAIN_ACTIVITY);
        intent.putExtra("ext_target_tab", MAIN_TABS[Integer.parseInt(index)]);
        start(context, intent, false);
    }

    private static void start(Context context, Intent intent, boolean newTask) {
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
