/*
 * Runs BiUpgradeService against the stub server, which serves a small byte payload as an apk. The
 * test polls up to 400 times at 50 ms, idling the main looper, until the application records a
 * started activity. It then checks that this is a VIEW intent typed as an Android package. It also
 * checks that the bytes were kept in the upgrade cache folder under the apkName extra, and that
 * notification 123 carries the finished title.
 */
package com.duowan.bi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.duowan.bi.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.StubServer;

/** The upgrade service downloads the new package, shows its progress and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class BiUpgradeServiceTest {

    @Test
    public void downloadsAndHandsTheFileOn() throws Exception {
        StubServer server = StubServer.start();
        byte[] apk = "new version".getBytes(StandardCharsets.UTF_8);
        server.file("/files/bi-9.9.9.apk", apk, "application/vnd.android.package-archive");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BiUpgradeService.class)
                .putExtra("apkName", "9.9.9.apk")
                .putExtra("downLoadUrl", server.url("/files/bi-9.9.9.apk"));
        // create followed by startCommand with flags 0 and start id 1 drives the service the way
        // the system starts it.
        Robolectric.buildService(BiUpgradeService.class, intent).create().startCommand(0, 1);

        Intent install = null;
        // At most about 20 seconds; install stays null on timeout and assertNotNull fails.
        for (int i = 0; i < 400 && install == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The kept file is named after the apkName extra, not the last part of the download URL.
        File kept = new File(CommonUtils.getCacheFileDir(CommonUtils.CacheFileType.UPGRADE), "9.9.9.apk");
        assertArrayEquals(apk, Files.readAllBytes(kept.toPath()));
        // Notification 123 is read as it stands after the install intent was started.
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
        assertEquals("点击打开", String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }
}
