package com.duowan.bi.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for one system permission at a time and runs onAccept or onDenied once the answer comes
 * (at once when it is granted already). The host forwards onRequestPermissionsResult here; each
 * request code keeps its own pending pair.
 */
public class PermissionHelper {

    private final SparseArray<Runnable[]> pending = new SparseArray<>();

    public void request(Activity activity, String permission, int requestCode, Runnable onAccept, Runnable onDenied) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            run(onAccept);
            return;
        }
        pending.put(requestCode, new Runnable[]{onAccept, onDenied});
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Runnable[] callbacks = pending.get(requestCode);
        if (callbacks == null) {
            return;
        }
        pending.remove(requestCode);
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        run(granted ? callbacks[0] : callbacks[1]);
    }

    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Opens this app's page in the system settings, where permissions are switched on by hand.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
