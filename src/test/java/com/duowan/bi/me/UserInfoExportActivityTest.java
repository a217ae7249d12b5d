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
import com.duowan.bi.model.UserModel;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserId;
import com.duowan.bi.wup.ZB.UserProfile;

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
        UserProfile me = new UserProfile();
        me.tId = new UserId();
        me.tId.lUid = 20001;
        me.tBase = new UserBase();
        me.tBase.sNickname = "小黄鸭";
        UserModel.saveLogin(me, UserModel.LoginType.PHONE);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfoExportActivity.Starter.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();

        UserInfoExportActivity export = Robolectric.buildActivity(UserInfoExportActivity.class, intent).setup().get();
        export.findViewById(R.id.download_btn).performClick();
        Intent result = null;
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(export).getNextStartedActivity();
        }
        assertNotNull(result);
        assertEquals(UserInfoExportResultActivity.class.getName(), result.getComponent().getClassName());
        File saved = null;
        for (String key : result.getExtras().keySet()) {
            if (result.getExtras().get(key) instanceof String) {
                saved = new File(result.getStringExtra(key));
            }
        }
        assertTrue(saved.getParentFile().getName().equals("BiuDoc"));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("小黄鸭"));
    }
}
