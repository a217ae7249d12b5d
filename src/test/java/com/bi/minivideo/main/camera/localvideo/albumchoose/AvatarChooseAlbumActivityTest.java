/*
 * Checks the avatar chooser from album list to saved crop, using a fake media store that returns
 * one blue PNG inside a folder named Holiday for every query. The test waits for the worker-thread
 * album scan, opens the album and picks its only picture, then taps done. It then polls until the
 * activity's result is RESULT_OK and looks in BasicConfig's avatar save path for a non-empty
 * avatar_edit_*.jpg file. idle(activity) lays out the window after draining the looper, so each
 * RecyclerView has child views to click.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bi.minivideo.main.R;
import com.yy.mobile.config.BasicConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The avatar chooser: an album of the media store, a picture of it, the crop saved and handed back. */
@RunWith(RobolectricTestRunner.class)
public class AvatarChooseAlbumActivityTest {

    /** The device's media store, holding the one picture the test made. */
    public static class Pictures extends ContentProvider {
        /**
         * Absolute path of the one picture; setUp assigns it before the provider is registered.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // URI, projection and selection are all ignored: every query gets one DATA column
            // holding the one path.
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

    @Before
    public void setUp() throws Exception {
        // The album list is expected to show this folder's name for the picture, both on the album
        // row and in the opened album's title.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Holiday");
        folder.mkdirs();
        File picture = new File(folder, "beach.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Fills every pixel with opaque blue instead of the transparent zeros a new bitmap holds.
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Pictures.path = picture.getAbsolutePath();
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
    }

    /**
     * Ten rounds of a 30 ms real sleep and a main-looper drain. The decor view is then measured
     * and laid out at exactly 720x1280, so the RecyclerViews create the children the test clicks.
     */
    private static void idle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    @Test
    public void pictureOfAnAlbumIsCroppedSavedAndHandedBack() throws Exception {
        AvatarChooseAlbumActivity activity = Robolectric.buildActivity(AvatarChooseAlbumActivity.class).setup().get();
        RecyclerView albums = activity.findViewById(R.id.all_album_rv);
        // the albums are read from the media store on a worker thread
        for (int i = 0; i < 1000 && (albums.getAdapter() == null || albums.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle(activity);
        assertEquals(1, albums.getAdapter().getItemCount());
        // startsWith leaves room for anything the row shows after the album's name.
        assertTrue(((TextView) albums.getChildAt(0)).getText().toString().startsWith("Holiday"));
        albums.getChildAt(0).performClick();
        idle(activity);
        assertEquals("Holiday", ((TextView) activity.findViewById(R.id.bucket_name_title)).getText().toString());

        RecyclerView pictures = activity.findViewById(R.id.single_album_rv);
        assertEquals(1, pictures.getAdapter().getItemCount());
        pictures.getChildAt(0).performClick();
        idle(activity);

        // The folder is captured before done is tapped; the file filter below picks out only names
        // starting with avatar_edit_ and ending in .jpg.
        File folder = new File(BasicConfig.getAvatarSavePath());
        activity.findViewById(R.id.doneEntry).performClick();
        // The result may be set after the click returns, so it is polled for up to 1000 rounds of
        // 20 ms.
        for (int i = 0; i < 1000 && shadowOf(activity).getResultCode() != Activity.RESULT_OK; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // listFiles returns null when the folder does not exist, which the next assertion covers.
        File[] saved = folder.listFiles((dir, name) -> name.startsWith("avatar_edit_") && name.endsWith(".jpg"));
        assertTrue(saved != null && saved.length > 0 && saved[0].length() > 0);
    }
}
