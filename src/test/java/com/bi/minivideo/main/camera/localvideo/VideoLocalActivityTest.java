/*
 * Drives the local-media picker under Robolectric against a fake media store. The fake store
 * answers the video table with one fixed row and every other query with one picture path. setUp
 * writes both files to the cache directory, records their paths in static fields and registers the
 * provider under MediaStore.AUTHORITY. Each test opens VideoLocalActivity, either from the
 * recorder's album entry or through ActivityLauncher.startLocalVideo, and waits for the
 * worker-thread scan to reach the grid. It then taps a cell and confirms. Finally it polls until
 * the editor is started and checks the current draft's source file through CameraModel and
 * LocalVideoStore.
 */
package com.bi.minivideo.main.camera.localvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.bi.minivideo.MemoryBoxes;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.EditActivity;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.record.RecordActivity;
import com.bi.minivideo.opt.LocalVideoStore;
import com.bi.minivideo.opt.RecordPrivate;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Local import from the record screen's album entry: pick a picture or video that the test puts in the media store, confirm, and the editor opens on their video. */
@RunWith(RobolectricTestRunner.class)
public class VideoLocalActivityTest {

    /** The device's media store, holding the picture and the video the test made. */
    public static class Pictures extends ContentProvider {
        /**
         * Absolute path of the PNG written in setUp; it is the only row returned by every query
         * that is not for the video table.
         */
        static String path;
        /**
         * Absolute path of the file served as the single video row; setUp writes it before the
         * provider is registered, so the first query already sees it.
         */
        static String video;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only this exact URI gets the video row; image queries and any other URI fall through
            // to the picture cursor below.
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                // The cursor takes the caller's projection, so column names match what the reader
                // asked for. The row below has seven values, so the reader must ask for seven
                // columns, because MatrixCursor.addRow rejects a row of another length.
                MatrixCursor videos = new MatrixCursor(projection);
                // Values are matched to the projection's columns by position only.
                videos.addRow(new Object[]{1, video, 3000, 0, 64, 64, "video/mp4"});
                return videos;
            }
            // Projection, selection and order are all ignored here: any non-video query, whatever
            // its filter, yields one DATA column holding the one picture path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs before every test, and the static paths are reassigned each time, so no test depends on
     * another's files.
     */
    @Before
    public void setUp() throws Exception {
        MemoryBoxes.install();
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 64x64 PNG, so anything decoding the path gets a valid image rather than an
            // empty file.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Pictures.path = picture.getAbsolutePath();
        Pictures.video = new File(app.getCacheDir(), "clip.mp4").getAbsolutePath();
        // The video file holds just these text bytes;
        // pickedVideoIsCutIntoTheDraftsVideoInTheEditor compares the draft's source against them
        // byte for byte.
        Files.write(Paths.get(Pictures.video), "the picked video".getBytes());
        // Registered last, so the provider never answers before both static paths are set.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
    }

    /**
     * Twenty rounds of a 50 ms real sleep followed by draining the paused main looper, about one
     * second in all. The sleeps give worker threads time to post their results; the idle then runs
     * those posts on the main thread.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pickedPictureBecomesTheDraftsVideoInTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // All four permissions are granted so the recorder stays open instead of finishing and
        // starting the permission guide.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // Lets the recorder finish its posted setup before the album entry is clicked.
        idle();
        recorder.findViewById(R.id.local_video_entry).performClick();
        // getNextStartedActivity consumes the intent, so the recorder's started-activity queue is
        // left empty afterwards.
        Intent intent = shadowOf(recorder).getNextStartedActivity();
        assertEquals(VideoLocalActivity.class.getName(), intent.getComponent().getClassName());
        importPicture(intent);
    }

    @Test
    public void startedWithoutADraftThePictureGoesIntoANewDraft() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clears the current draft, so the picker must create a new one; importFrom reads the
        // draft id only after confirm, so it checks that new draft.
        CameraModel.getInstance().setDraftId(-1);
        // A bare Activity is enough as host; the picker's intent is taken from its
        // started-activity queue.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.bi.minivideo.launcher.ActivityLauncher.startLocalVideo(host);
        importPicture(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void pickedVideoIsCutIntoTheDraftsVideoInTheEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.bi.minivideo.launcher.ActivityLauncher.startLocalVideo(host);
        // Imports from the video grid instead of the picture grid and gets back the draft's source
        // path.
        String src = importFrom(shadowOf(host).getNextStartedActivity(), R.id.local_video_container);
        assertArrayEquals(Files.readAllBytes(Paths.get(Pictures.video)), Files.readAllBytes(Paths.get(src)));
    }

    @Test
    public void theStripShowsTheSelection() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.bi.minivideo.launcher.ActivityLauncher.startLocalVideo(host);
        VideoLocalActivity activity = Robolectric.buildActivity(VideoLocalActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Tapping the picture, then the video, then the picture again leaves only the video in the
        // strip. The second tap on the picture therefore takes it out of the selection, and the
        // strip is expected to hold one entry.
        tapFirst(activity, R.id.video_fragment_container);
        tapFirst(activity, R.id.local_video_container);
        tapFirst(activity, R.id.video_fragment_container);
        RecyclerView strip = activity.findViewById(R.id.local_selected_recyclerview);
        java.util.List<?> shown = ((VideoSelectAdapter) strip.getAdapter()).getData();
        assertEquals(1, shown.size());
        assertEquals(Pictures.video, ((com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo) shown.get(0)).getPath());
    }

    /**
     * Waits for the given container's grid to list the test's file, lays it out so it has child
     * views, taps the first cell and lets the result settle.
     */
    private static void tapFirst(VideoLocalActivity activity, int grids) throws Exception {
        RecyclerView grid = filled(activity, grids);
        // Both specs are 0, which is UNSPECIFIED with size 0. The layout call that follows gives
        // the grid a 1080x1920 box, so it creates child views and getChildAt(0) is not null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();
        idle();
    }

    /**
     * The grid of these containers once it lists the test's picture or video: the media store is read on a worker
     * thread (and the videos' grid is also sent the scanner's shared list, which may still hold an earlier scan's).
     */
    private static RecyclerView filled(VideoLocalActivity activity, int grids) throws InterruptedException {
        // The video container waits for the video's path; any other container id waits for the
        // picture's path.
        String file = grids == R.id.local_video_container ? Pictures.video : Pictures.path;
        RecyclerView grid = activity.findViewById(grids).findViewById(R.id.album_grid);
        // Polls up to 400 rounds of 50 ms, about 20 seconds, until an adapter exists and one of
        // its items carries the expected path. On timeout the loop just ends and the caller's
        // assertions fail.
        for (int i = 0; i < 400 && (grid.getAdapter() == null || ((LocalAdapter) grid.getAdapter()).getItems().stream()
                .noneMatch(item -> file.equals(item.path))); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid;
    }

    private static void importPicture(Intent intent) throws Exception {
        importFrom(intent, R.id.video_fragment_container);
    }

    /**
     * Opens the picker from this intent, imports the first cell of the given grid and returns the
     * draft's source path once the editor has been started.
     */
    private static String importFrom(Intent intent, int grids) throws Exception {
        VideoLocalActivity activity = Robolectric.buildActivity(VideoLocalActivity.class, intent).setup().get();

        RecyclerView grid = filled(activity, grids);
        // Exactly one cell, so the scan must not list the same file twice.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();
        idle();
        // Advances the paused main looper's clock by two seconds, so delayed tasks posted by the
        // click become due before confirm is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.local_confirm_text).performClick();
        // Up to 20 idle() rounds, about 20 seconds. peekNextStartedActivity leaves the intent
        // queued for getNextStartedActivity below.
        for (int i = 0; i < 20 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            idle();
        }

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertNotNull(edit);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The draft id is read after confirm, so it is the id of whichever draft the picker wrote
        // into.
        RecordPrivate record = LocalVideoStore.getInstance().getVideo(CameraModel.getInstance().getDraftId()).record.getTarget();
        // The path is the failure message, so a missing file names itself.
        assertTrue(record.src, new File(record.src).isFile());
        return record.src;
    }
}
