/*
 * Checks each asked permission against the app context and answers at once when every one is held
 * or when asking is off. Otherwise the request stores itself in the static pending slot and starts
 * PermissionActivity with only the missing permissions. The activity reads that slot in onCreate
 * and shows the system dialog. When the answer arrives, it clears the slot and hands the results
 * to onResult, which sorts them into granted, denied and denied-for-good lists for the callback.
 * The slot must be set before the activity starts, or the activity finishes without asking.
 */
package com.yy.bi.videoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.athena.util.RuntimeInfo;

/**
 * Asks for runtime permissions and reports the outcome: all granted, or which were denied (and
 * which of those the user barred for good). Missing permissions are asked for on a transparent
 * screen of its own, so callers need no activity result plumbing.
 */
public class VePermissionUtils {

    public interface FullCallback {
        void onGranted(List<String> granted);

        /**
         * When called from onResult, deniedForever holds only entries that are also in denied.
         * When asking is off, it is empty.
         */
        void onDenied(List<String> deniedForever, List<String> denied);
    }

    /**
     * The one request waiting for PermissionActivity's answer; null when none is.
     */
    private static VePermissionUtils pending;

    private final boolean requestIfDenied;
    private final String[] permissions;
    private FullCallback callback;

    private VePermissionUtils(boolean requestIfDenied, String[] permissions) {
        this.requestIfDenied = requestIfDenied;
        this.permissions = permissions;
    }

    /**
     * @param requestIfDenied ask the user for missing permissions; false only checks them
     */
    public static VePermissionUtils permission(boolean requestIfDenied, String... permissions) {
        return new VePermissionUtils(requestIfDenied, permissions);
    }

    public VePermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        Context context = RuntimeInfo.sAppContext;
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        if (denied.isEmpty()) {
            if (callback != null) {
                callback.onGranted(new ArrayList<>(Arrays.asList(permissions)));
            }
            return;
        }
        if (!requestIfDenied) {
            if (callback != null) {
                callback.onDenied(new ArrayList<>(), denied);
            }
            return;
        }
        // Set before startActivity because PermissionActivity's onCreate finishes at once when
        // this is null.
        pending = this;
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, denied.toArray(new String[0]))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void onResult(Activity activity, String[] asked, int[] results) {
        // granted starts from every permission of the request, including those already held, and
        // loses each asked one that was refused. Example: with permissions {CAMERA, RECORD_AUDIO}
        // and CAMERA already held, suppose RECORD_AUDIO is asked, refused and has no rationale
        // due. Then granted is [CAMERA], denied and deniedForever are [RECORD_AUDIO], and onDenied
        // is called.
        List<String> granted = new ArrayList<>(Arrays.asList(permissions));
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (int i = 0; i < asked.length; i++) {
            // A result array shorter than the asked one counts each unanswered permission as
            // refused. This happens when an interrupted request comes back with both arrays empty.
            if (i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED) {
                granted.remove(asked[i]);
                denied.add(asked[i]);
                // Right after a refusal, no rationale being due means the system will not show the
                // dialog again, so the permission is barred for good.
                if (!activity.shouldShowRequestPermissionRationale(asked[i])) {
                    deniedForever.add(asked[i]);
                }
            }
        }
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onDenied(deniedForever, denied);
        }
    }

    /**
     * The transparent screen the system permission dialog is shown over.
     */
    public static class PermissionActivity extends Activity {
        static final String EXTRA_PERMISSIONS = "extra_permissions";
        private static final int REQUEST_CODE = 1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String[] asked = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            // A recreated activity, or one started with no pending request, closes without asking.
            if (asked == null || pending == null) {
                finish();
                return;
            }
            requestPermissions(asked, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] asked, @NonNull int[] results) {
            VePermissionUtils request = pending;
            // Cleared before the callback runs, so a request started from inside the callback can
            // register itself.
            pending = null;
            if (request != null) {
                // An interrupted request reports no permissions; falling back to the ones sent in
                // the intent lets onResult report each of them as denied.
                String[] reported = asked.length == 0
                        ? getIntent().getStringArrayExtra(EXTRA_PERMISSIONS) : asked;
                request.onResult(this, reported, results);
            }
            finish();
        }
    }
}
