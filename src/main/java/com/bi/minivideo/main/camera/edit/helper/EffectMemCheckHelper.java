package com.bi.minivideo.main.camera.edit.helper;

import android.app.ActivityManager;
import android.content.Context;

import com.bi.minivideo.main.camera.edit.model.EffectSession;
import com.yy.mobile.util.log.MLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Whether the device has memory for one more effect: each applied effect holds its resources
 * while the video is edited, so a new one is refused when the system reports low memory. Checks
 * run only while the panel is shown (resume .. pause).
 */
public class EffectMemCheckHelper {

    private static final String TAG = "EffectMemCheckHelper";

    private final ActivityManager activityManager;
    private final Set<Integer> sessions = new HashSet<>();
    private boolean active = true;

    public EffectMemCheckHelper(Context context) {
        activityManager = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public void resume() {
        active = true;
    }

    public void pause() {
        active = false;
    }

    public void onEffectStart() {
        MLog.debug(TAG, "effect start, %d applied", sessions.size());
    }

    public void addSession(EffectSession session) {
        sessions.add(session.sessionId);
    }

    public void removeSession(EffectSession session) {
        sessions.remove(session.sessionId);
    }

    public boolean checkMemory() {
        if (!active || activityManager == null) {
            return true;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        if (info.lowMemory) {
            MLog.warn(TAG, "low memory with %d effects applied", sessions.size());
        }
        return !info.lowMemory;
    }
}
