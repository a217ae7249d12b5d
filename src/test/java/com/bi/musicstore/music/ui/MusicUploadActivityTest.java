package com.bi.musicstore.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.bi.musicstore.music.ui.MusicStoreOlderPagesTest.idle;
import static com.bi.musicstore.music.ui.MusicStoreOlderPagesTest.layout;
import static com.bi.musicstore.music.ui.MusicStoreOlderPagesTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.minivideo.launcher.ActivityLauncher;
import com.bi.musicstore.R;
import com.bi.musicstore.music.ui.vm.MusicUploadViewModel;
import com.bi.musicstore.music.utils.MSLoadStatus;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.model.UserModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import server.StubServer;

/**
 * The store's upload page: a device track goes to the stand-in's OSS with its STS credentials; the store's own
 * post step then answers that the upload service is not available (-1003, as the code has it).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicUploadActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void signOut() {
        UserModel.clearLogin();
    }

    @Test
    public void trackGoesToOssThenThePostIsRefused() throws Exception {
        CommunityMainFragmentTest.signIn(30301);

        MusicUploadActivity page = openWithOneTrack(31L, "Upload").get();
        upload(page);
        assertThePostIsRefused(page);
    }

    @Test
    public void anUploadAfterACancelledOneStillGoesOut() throws Exception {
        CommunityMainFragmentTest.signIn(30302);

        MusicUploadActivity page = openWithOneTrack(32L, "Again").get();

        // the first upload is cancelled from its progress dialog, then the user uploads the track again
        upload(page);
        ShadowDialog.getLatestDialog().cancel();
        idle(0);
        upload(page);
        assertThePostIsRefused(page);
    }

    /** Taps the row's upload button and confirms. */
    private static void upload(MusicUploadActivity page) {
        RecyclerView list = page.findViewById(R.id.contentRv);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.uploadBt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveTv).performClick();
    }

    /** An OSS failure would answer -1088: -1003 means the file reached the stand-in and the post step refused. */
    private static void assertThePostIsRefused(MusicUploadActivity page) throws Exception {
        MusicUploadViewModel upload = new ViewModelProvider(page).get(MusicUploadViewModel.class);
        waitFor(() -> upload.getPostLoadStatus().getValue() != null
                && upload.getPostLoadStatus().getValue().getStatus() == MSLoadStatus.ERROR);
        String message = upload.getPostLoadStatus().getValue().getMessage();
        assertTrue(message, message.contains("-1003"));
    }

    @Test
    public void aPlayingRowsDiskStopsTurningWhenThePageGoes() throws Exception {
        // frames come only as the test moves the clock, so the disk's turn can be watched
        ShadowChoreographer.setPaused(true);
        ActivityController<MusicUploadActivity> opened = openWithOneTrack(33L, "Spin");
        MusicUploadActivity page = opened.get();
        RecyclerView list = page.findViewById(R.id.contentRv);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        frames(2000);
        View disk = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.music_cover_disk);
        float turning = disk.getRotation();
        frames(200);
        assertNotEquals(turning, disk.getRotation(), 0f);

        // the page is closed, and the row it showed leaves the window
        page.findViewById(R.id.titleBarLeftBtn).performClick();
        opened.pause().stop().destroy();
        frames(100);
        float gone = disk.getRotation();
        frames(500);
        assertEquals(gone, disk.getRotation(), 0f);
    }

    /** The upload page as the store opens it, listing one local track once read access is granted. */
    private static ActivityController<MusicUploadActivity> openWithOneTrack(long id, String title) throws Exception {
        File track = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), title + ".mp3");
        java.nio.file.Files.write(track.toPath(), new byte[]{4, 5, 6, 7});
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "title", "artist", "duration", "_size", "album_id", "is_music"});
        rows.addRow(new Object[]{id, track.getPath(), title, "Me", 20000L, 4L, 1, 1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(track.getPath())), new ShadowMediaPlayer.MediaInfo(20000, 0));
        Robolectric.setupContentProvider(MusicStoreJobsTest.MediaStoreRows.class, "media");
        MusicStoreJobsTest.MediaStoreRows.rows = rows;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // the store as the recorder opens it sets the launch option; its upload entry is hidden there, the page opens by name
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityLauncher.openMusicStore(host, 5, 15, "music_from_record");
        MusicUploadActivity.start(host);
        ActivityController<MusicUploadActivity> opened = Robolectric.buildActivity(MusicUploadActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        MusicUploadActivity page = opened.get();
        page.onRequestPermissionsResult(632, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView list = page.findViewById(R.id.contentRv);
        waitFor(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 1);
        idle(500);
        layout(list);
        return opened;
    }

    /** Lets the clock run frame by frame. */
    private static void frames(long ms) {
        for (long t = 0; t < ms; t += 16) {
            idle(16);
        }
    }
}
