/*
 * Tests the data export flow for a signed-in user against StubServer. The test grants the storage
 * write permission, starts UserInfoExportActivity, clicks download and polls until the activity
 * starts the result screen. It takes the file path from the result intent's String extra. It then
 * expects that file to sit in a folder named BiuDoc and to contain the user's nickname.
 */
package com.duowan.bi.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Data export: the server's file of the user's data is saved under Documents and the result page names it. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoExportActivityTest {

    @BeforeClass
    public static void startServer() {
        server.StubServer.start();
    }

    @Test
    public void exportedFileIsSavedAndShown() throws Exception {
        CommunityMainFragmentTest.signIn(20001, "小黄鸭");
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted up front, so the download click does not wait on a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfoExportActivity.Starter.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();

        UserInfoExportActivity export = Robolectric.buildActivity(UserInfoExportActivity.class, intent).setup().get();
        export.findViewById(R.id.download_btn).performClick();
        Intent result = null;
        // Each pass pops at most one started intent; the loop stops at the first, or after about
        // 20 seconds.
        for (int i = 0; i < 400 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(export).getNextStartedActivity();
        }
        assertNotNull(result);
        assertEquals(UserInfoExportResultActivity.class.getName(), result.getComponent().getClassName());
        File saved = null;
        // The extra's key is not assumed; any String extra is taken as the path, and when there
        // are several the last one read wins. With none, saved stays null and the next assertion
        // throws.
        for (String key : result.getExtras().keySet()) {
            if (result.getExtras().get(key) instanceof String) {
                saved = new File(result.getStringExtra(key));
            }
        }
        assertTrue(saved.getParentFile().getName().equals("BiuDoc"));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("小黄鸭"));
    }
}
