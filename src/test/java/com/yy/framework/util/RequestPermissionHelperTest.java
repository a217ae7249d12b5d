/*
 * Checks that each request made through RequestPermissionHelper ends in hasPermission or
 * noPermission, recorded in heard in order. The tests feed the helper the results an activity
 * would forward to it: code 1202 for the system permission dialog and 1203 for the settings
 * screen. The shadow's rationale flag decides whether a denial can be asked again (true) or was
 * refused for good (false).
 */
package com.yy.framework.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A permission request ends in one answer: granted at once or by the user, refused, or through the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionHelperTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * JUnit makes a new instance per test, so each test starts with an empty record.
     */
    private final List<String> heard = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void hasPermission() {
            heard.add("has");
        }

        @Override
        public void noPermission() {
            heard.add("no");
        }
    };

    private Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper's androidx AlertDialog needs an AppCompat theme. Without it, building the
        // dialog throws.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        return activity;
    }

    @Test
    public void grantedByTheUser() {
        Activity activity = activity();
        RequestPermissionHelper helper = new RequestPermissionHelper(activity);
        helper.requestPermissions(callback, CAMERA);
        // The helper must have asked the activity for the permission before any answer arrives.
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        helper.onRequestPermissionsResult(1202, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[has]", heard.toString());

        // With the permission already granted, the second request answers has straight away, with
        // no result passed back.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        helper.requestPermissions(callback, CAMERA);
        assertEquals("[has, has]", heard.toString());
    }

    @Test
    public void refusedOrSettledInTheSettings() {
        Activity activity = activity();
        RequestPermissionHelper helper = new RequestPermissionHelper(activity);
        // Rationale true means the user may be asked again, so this denial is expected to end in a
        // plain no.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        helper.requestPermissions(callback, CAMERA);
        helper.onRequestPermissionsResult(1202, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[no]", heard.toString());

        // Refused for good: the user is sent to the settings screen and grants it there.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        // With rationale false, the same denial is expected to open the helper's dialog instead of
        // answering at once.
        helper.requestPermissions(callback, CAMERA);
        helper.onRequestPermissionsResult(1202, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's positive button, which should start the settings
        // screen for result 1203.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1203, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // The settings screen returns RESULT_CANCELED here. The expected has rests only on the
        // permission now being granted.
        helper.onActivityResult(1203, Activity.RESULT_CANCELED, null);
        assertEquals("[no, has]", heard.toString());
    }

    @Test
    public void aPermissionRefusedOnlyOnceStillCountsAfterTheSettings() {
        Activity activity = activity();
        RequestPermissionHelper helper = new RequestPermissionHelper(activity);
        String audio = Manifest.permission.RECORD_AUDIO;
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(audio, true);
        // Audio's rationale stays true (refused once), while camera's defaults to false (refused
        // for good). So one denied result mixes both cases.
        helper.requestPermissions(callback, CAMERA, audio);
        helper.onRequestPermissionsResult(1202, new String[]{CAMERA, audio},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Camera is refused for good and granted in the settings; audio is still refused.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        helper.onActivityResult(1203, Activity.RESULT_CANCELED, null);
        // Only one no is expected. The mixed denial gives no answer before the settings screen,
        // and afterwards audio is still missing, so granting camera does not make it has.
        assertEquals("[no]", heard.toString());
    }
}
