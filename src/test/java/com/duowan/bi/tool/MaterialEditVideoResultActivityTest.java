/*
 * Checks that the older video result page downloads the server's video. A plain host activity
 * calls the page's launch helper with stub-server URLs. The start intent it records builds the
 * page, and the test then polls until the page holds a downloaded file whose bytes come from the
 * server.
 */
package com.duowan.bi.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StubServer;

/** The older video result page, opened as the older video edit page opens it: it downloads the server's video. */
@RunWith(RobolectricTestRunner.class)
public class MaterialEditVideoResultActivityTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        // Started once for the class; both URLs handed to the page point at it.
        server = StubServer.start();
    }

    @Before
    public void onWifi() {
        // Borrows the storage grant of MaterialEditFragmentTest through a throwaway instance, then
        // reports connected wifi as the active network before each test.
        new MaterialEditFragmentTest().grantStorage();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void itDownloadsTheMadeVideo() throws Exception {
        Activity editPage = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialEditVideoResultActivity.launch(editPage, server.url("/files/m-dub-1/demo.mp4"),
                server.url("/files/m-dub-1.png"), "配音挑战", 300, 400);
        // The intent that launch() started from the host builds the page, the way the edit page
        // would open it.
        MaterialEditVideoResultActivity page = Robolectric.buildActivity(MaterialEditVideoResultActivity.class,
                shadowOf(editPage).getNextStartedActivity()).setup().get();
        // Polls until a file is set and the download flag has dropped; the file's text must then
        // name the served path.
        MaterialEditFragmentTest.waitFor(() -> page.videoFile != null && !page.downloading);
        assertFalse(page.isFinishing());
        assertTrue(new String(Files.readAllBytes(page.videoFile.toPath()), StandardCharsets.UTF_8).contains("m-dub-1 demo"));
    }
}
