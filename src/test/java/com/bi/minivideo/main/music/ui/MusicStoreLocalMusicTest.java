/*
 * Shows the local music panel, a dialog fragment over a bare FragmentActivity, with one device
 * track that MusicStoreJobsTest.MediaStoreRows serves, then checks that a tapped row plays and
 * that its disk stops turning once the panel is dismissed. showPanelWithOneTrack prepares
 * everything before the panel exists: it writes the file, fills the provider rows, gives
 * ShadowMediaPlayer the track's duration and has the core read the device list again. Time moves
 * only through the main looper, either by idleFor or in 16 ms steps through frames. Each test ends
 * by calling stopMusic on the core it reached through Axis.
 */
package com.bi.minivideo.main.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.music.core.IMusicStoreClient;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.musicstore.music.ui.MusicStoreJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import tv.athena.core.axis.Axis;

/** minivideo's local music panel lists the device's music from the store core and plays a row. */
@RunWith(RobolectricTestRunner.class)
public class MusicStoreLocalMusicTest {

    @Test
    public void listsTheDevicesMusicAndPlaysARow() throws Exception {
        // Each test uses its own id and title, so each one writes its own file and adds its own
        // row.
        MusicStoreLocalMusic panel = showPanelWithOneTrack(9L, "Local");
        ListView list = panel.getView().findViewById(R.id.local_muisc_list);
        // The provider holds exactly one row, so the adapter shows one entry.
        assertEquals(1, list.getAdapter().getCount());
        MusicInfo2 local = (MusicInfo2) list.getAdapter().getItem(0);
        assertEquals("Local", local.name);
        // The click passes a null view and position 0 to the list's item click listener; the next
        // assertion reads the same MusicInfo2 object, so the click must change that object's
        // playState in place.
        list.performItemClick(null, 0, 0);
        assertEquals(IMusicStoreClient.PlayState.PLAY, local.playState);
        // Stops the core's playback so that nothing keeps playing after this test.
        Axis.INSTANCE.getService(IMusicStoreCore.class).stopMusic();
    }

    @Test
    public void aPlayingRowsDiskStopsTurningWhenThePanelCloses() throws Exception {
        // frames come only as the test moves the clock, so the disk's turn can be watched
        ShadowChoreographer.setPaused(true);
        MusicStoreLocalMusic panel = showPanelWithOneTrack(10L, "Turning");
        ListView list = panel.getView().findViewById(R.id.local_muisc_list);
        list.performItemClick(null, 0, 0);
        // In 16 ms steps this is 125 frames, which gives playback time to start and the disk
        // animation time to begin.
        frames(2000);

        // The list has one entry, so child 0 is the row that was tapped.
        View disk = list.getChildAt(0).findViewById(R.id.music_conver_disk);
        float before = disk.getRotation();
        frames(200);
        // With a delta of 0f the assertion passes for any change in rotation, however small.
        assertNotEquals(before, disk.getRotation(), 0f);

        panel.dismiss();
        // 100 ms of frames run after dismiss, so the close completes before the rotation is
        // sampled.
        frames(100);
        float closed = disk.getRotation();
        frames(500);
        // A further 500 ms of frames must leave the rotation exactly where it was.
        assertEquals(closed, disk.getRotation(), 0f);
        Axis.INSTANCE.getService(IMusicStoreCore.class).stopMusic();
    }

    /** The local music panel shown over a host, listing one device track. */
    private static MusicStoreLocalMusic showPanelWithOneTrack(long id, String title) throws Exception {
        // Three bytes are enough for the file, because the player's duration comes from
        // ShadowMediaPlayer.addMediaInfo and not from the file's content.
        File track = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), title + ".mp3");
        java.nio.file.Files.write(track.toPath(), new byte[]{1, 2, 3});
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "title", "artist", "_data", "duration"});
        rows.addRow(new Object[]{id, title, "Me", track.getPath(), 20000L});
        // Queries sent to the "media" authority reach MediaStoreRows; its rows are static, so they
        // can be set after the provider is registered.
        Robolectric.setupContentProvider(MusicStoreJobsTest.MediaStoreRows.class, "media");
        MusicStoreJobsTest.MediaStoreRows.rows = rows;
        // MediaInfo(20000, 0) gives the track a 20000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        // the core keeps the device's list once read: read it anew after the test's row
        Axis.INSTANCE.getService(IMusicStoreCore.class).getLocalMusicList(2000L, Long.MAX_VALUE, true);

        // setup() takes the host through create, start and resume, so its fragment manager can
        // show a dialog.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicStoreLocalMusic panel = new MusicStoreLocalMusic();
        panel.show(host.getSupportFragmentManager(), "local");
        // 200 ms on the main looper runs the dialog's commit and the work it posts to load the
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        return panel;
    }

    /** Lets the clock run frame by frame. */
    private static void frames(long ms) {
        // The clock moves 16 ms per step until t reaches ms, so the total can overshoot.
        // frames(2000) runs 125 steps (2000 ms), frames(200) runs 13 steps (208 ms), frames(100)
        // runs 7 (112 ms) and frames(500) runs 32 (512 ms).
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
