/*
 * Follows one upload from start to finish. The test opens the music store through SchemeLauncher,
 * goes to the upload page from the store's title bar, accepts the privacy dialog, and taps a
 * device track that MusicStoreJobsTest.MediaStoreRows serves. It then waits until StubServer has
 * recorded the post under "uploadedMusics" and the select fragment is gone. Last, it checks that
 * the page's list shows the uploaded track. Each activity is built from the intent that the one
 * before it started, as its shadow reports it.
 */
package com.bi.minivideo.main.music.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.minivideo.MemoryBoxes;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.musicstore.music.ui.MusicStoreJobsTest;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import server.StubServer;
import tv.athena.core.axis.Axis;

/** minivideo's music upload: store's upload entry, privacy terms, a local track goes to OSS, is posted and listed. */
@RunWith(RobolectricTestRunner.class)
public class UploadMusicActivityTest {

    @BeforeClass
    public static void startServer() {
        // The server is started once for the whole class, before any test runs.
        StubServer.start();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void layout(RecyclerView list) {
        // RecyclerView creates view holders only after it is measured and laid out. Without this
        // call, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aLocalTrackIsUploadedPostedAndListed() throws Exception {
        MemoryBoxes.install();
        File track = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Mine.mp3");
        java.nio.file.Files.write(track.toPath(), new byte[]{7, 7, 7, 7});
        // The same five columns the local panel's test uses, with one row that points at the file
        // just written.
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "title", "artist", "_data", "duration"});
        rows.addRow(new Object[]{41L, "Mine", "Me", track.getPath(), 20000L});
        Robolectric.setupContentProvider(MusicStoreJobsTest.MediaStoreRows.class, "media");
        MusicStoreJobsTest.MediaStoreRows.rows = rows;
        // Makes the core read the device list again, so it includes this test's row.
        Axis.INSTANCE.getService(IMusicStoreCore.class).getLocalMusicList(2000L, Long.MAX_VALUE, true);
        // Granted up front, so the upload page can read the track without asking for the storage
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // launchMusicStore uses a plain startActivity, so the intent is read with
        // getNextStartedActivity and not the for-result variant.
        com.bi.basesdk.schemelaunch.SchemeLauncher.launchMusicStore(host, 2);
        MusicStoreActivity store = Robolectric.buildActivity(MusicStoreActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The store opens the upload page for a result, so its intent comes from
        // getNextStartedActivityForResult.
        store.findViewById(R.id.titlebar_right).performClick();
        UploadMusicActivity upload = Robolectric.buildActivity(UploadMusicActivity.class,
                shadowOf(store).getNextStartedActivityForResult().intent).setup().get();
        idle(600); // a tap on the page's button, not a second tap on the store's
        upload.findViewById(R.id.right_bar).performClick();
        // The privacy terms dialog must be agreed to before the local track list is shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        idle(100);

        RecyclerView local = upload.findViewById(R.id.recycler_view);
        layout(local);
        // Tapping the first local track starts the upload of Mine.mp3.
        local.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(600); // the page goes back to its list after the post: not as a second tap
        // The loop below checks this same list object again and again, so the test depends on it
        // picking up posts made later.
        List<JsonObject> posted = StubServer.start().store().list("uploadedMusics");
        // Up to 1000 rounds of 50 ms on the clock plus 20 ms of real sleep, about 20 s of wall
        // time at most. The sleep lets background upload threads run. The loop stops once a post
        // exists and the select fragment has been removed.
        for (int i = 0; i < 1000 && (posted.isEmpty()
                || upload.getSupportFragmentManager().findFragmentByTag("LocalMusicSelectFragment") != null); i++) {
            idle(50);
            Thread.sleep(20);
        }
        // The last entry is the newest post; its musicName must match the row's title.
        assertEquals("Mine", posted.get(posted.size() - 1).get("musicName").getAsString());
        // The view is looked up again under the same id, because the page is now back on its list
        // of uploaded tracks and not on the local selection.
        RecyclerView uploaded = upload.findViewById(R.id.recycler_view);
        layout(uploaded);
        assertEquals(1, uploaded.getAdapter().getItemCount());
        assertEquals("Mine", ((android.widget.TextView) uploaded.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.music_name)).getText().toString());
    }
}
