/*
 * Opening PictureTakerActivity starts an ACTION_IMAGE_CAPTURE request. The test answers that
 * request with a red 120x90 bitmap in the standard data extra and waits for the photo view to show
 * it. Tapping OK must finish the activity with RESULT_OK and return, under portrait_clip_key, a
 * file named after its own length and MD5.
 */
package com.bi.minivideo.main.camera.localvideo.photopick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bi.minivideo.main.R;
import com.yy.mobile.util.MD5Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Taking a photo: the camera's picture is shown, and OK hands back its kept file. */
@RunWith(RobolectricTestRunner.class)
public class PictureTakerActivityTest {

    @Test
    public void takenPhotoIsKeptAndHandedBack() throws Exception {
        PictureTakerActivity activity = Robolectric.buildActivity(PictureTakerActivity.class).setup().get();
        // The for-result record carries the request code that receiveResult needs to route the
        // answer back to the activity.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera answers with its picture
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // data is the standard extra in which a camera returns a small Bitmap when no output URI
        // was given.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ImageView photoView = activity.findViewById(R.id.iv_photo);
        // Polls up to 1000 rounds of 20 ms until the view is shown and has a drawable.
        for (int i = 0; i < 1000 && (!photoView.isShown() || photoView.getDrawable() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(photoView.isShown());

        activity.findViewById(R.id.btn_ok).performClick();
        // The activity finishes within the click itself, so no idling is needed before these
        // checks.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("portrait_clip_key");
        assertNotNull(path);
        File kept = new File(path);
        assertTrue(kept.isFile());
        // The kept file is named length-md5.jpg: for a 1234-byte file with digest d, the name must
        // be 1234-d.jpg.
        assertEquals(kept.length() + "-" + MD5Utils.getFileMd5String(path) + ".jpg", kept.getName());
    }
}
