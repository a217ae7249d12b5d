package com.bi.basesdk.schemelaunch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yy.mobile.util.log.MLog;

import java.util.Map;

/**
 * Opens the screens the scheme URIs lead to. Routes to screens this app does not have (message
 * center, certification, phone binding, video detail, main segments) are logged and end there.
 */
public final class SchemeLauncher {

    private static final String TAG = "SchemeLauncher";
    private static final String RECORD_ACTIVITY = "com.bi.minivideo.main.camera.record.RecordActivity";
    private static final String MUSIC_STORE_ACTIVITY = "com.bi.minivideo.main.music.ui.MusicStoreActivity";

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
     * Opens the music store on the category id (-1: the default one).
     */
    public static void launchMusicStore(Context context, int id) {
        Intent intent = new Intent().setClassName(context, MUSIC_STORE_ACTIVITY);
        intent.putExtra("music_default_navigate_id", id);
        start(context, intent, false);
    }

    public static void launchMessageCenter(int businessType) {
        MLog.info(TAG, "no message center in this app, businessType=" + businessType);
    }

    public static void launchCertify() {
        MLog.info(TAG, "no certification screen in this app");
    }

    public static void launchBindPhone() {
        MLog.info(TAG, "no phone binding screen in this app");
    }

    public static void launchDetail(String topic, int from) {
        MLog.info(TAG, "no video detail screen in this app, topic=" + topic + " from=" + from);
    }

    public static void launchMainSegment(String index) {
        MLog.info(TAG, "no main segment screen in this app, index=" + index);
    }

    private static void start(Context context, Intent intent, boolean newTask) {
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
