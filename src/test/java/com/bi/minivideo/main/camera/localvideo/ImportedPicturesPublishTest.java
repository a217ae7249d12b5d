/*
 * Registers a media store provider that lists two generated pictures, opens the local import
 * screen with the intent ActivityLauncher starts, selects both pictures and confirms. The editor
 * intent this produces is passed to EditActivityTest.signInAndPost, which posts the draft, and the
 * stub server must then hold a published record with the returned resId. Waiting is done with
 * sleep-and-idle rounds, because the pictures are read and the draft is built off the main thread.
 */
package com.bi.minivideo.main.camera.localvideo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.bi.minivideo.MemoryBoxes;
import com.bi.minivideo.launcher.ActivityLauncher;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.EditActivityTest;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.opt.LocalVideo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Two pictures imported into a new draft, edited and posted: the video is published. */
@RunWith(RobolectricTestRunner.class)
public class ImportedPicturesPublishTest {

    /** The media store with a second picture after VideoLocalActivityTest's one. */
    public static class TwoPictures extends VideoLocalActivityTest.Pictures {
        /**
         * Static, because Robolectric creates the provider instance from its class, so the test
         * passes the path through the class.
         */
        static String second;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The parent's cursor is cast to MatrixCursor so one more row, holding only the second
            // path, can be appended.
            MatrixCursor cursor = (MatrixCursor) super.query(uri, projection, selection, args, order);
            cursor.addRow(new Object[]{second});
            return cursor;
        }
    }

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64 by 64 bitmap written as PNG, so each path names a decodable picture.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Each round sleeps 50 ms and then advances the main looper by 100 ms.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    @Test
    public void twoImportedPicturesArePublished() throws Exception {
        MemoryBoxes.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TwoPictures.path = picture("first.png");
        TwoPictures.second = picture("second.png");
        // The provider must be registered under the media store authority before the import screen
        // is opened and queries it.
        Robolectric.setupContentProvider(TwoPictures.class, MediaStore.AUTHORITY);
        // Set to -1 before the import; signInAndPost later reads the draft id from CameraModel.
        CameraModel.getInstance().setDraftId(-1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startLocalVideo(host);
        VideoLocalActivity local = Robolectric.buildActivity(VideoLocalActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView grid = local.findViewById(R.id.album_grid);
        // the pictures are read from the media store on a worker thread
        for (int i = 0; i < 400 && grid.getAdapter().getItemCount() < 2; i++) {
            idle(1);
        }
        // Without measuring and laying out the grid at 1080 by 1920, it has no child views to
        // click.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // The first picture is selected, then the second, with 20 rounds of idling after each
        // click.
        grid.getChildAt(0).performClick();
        idle(20);
        grid.getChildAt(1).performClick();
        idle(20);
        local.findViewById(R.id.local_confirm_text).performClick();
        // Waits up to 20 times 20 rounds for confirm to start the next activity, checking with
        // peek so the intent stays available.
        for (int i = 0; i < 20 && shadowOf(local).peekNextStartedActivity() == null; i++) {
            idle(20);
        }

        // The intent the import screen started is the editor intent that signInAndPost opens and
        // posts.
        LocalVideo video = EditActivityTest.signInAndPost(shadowOf(local).getNextStartedActivity());
        assertNotNull(StubServer.start().store().find("published_videos", "id", video.resId));
    }
}
