package com.duowan.bi.doutu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing a face picture, as the float window's new-face screen starts it: the picture goes on to the face crop. */
@RunWith(RobolectricTestRunner.class)
public class FaceSelectActivityTest {

    @Test
    public void thePictureGoesToTheFaceCrop() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face_src.jpg");
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity create = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // As FloatWinCreateFaceObjActivity hands on the picture picked (request 2).
        FaceSelectActivity.launchSelectDefault(create, 2, -1, picked);
        FaceSelectActivity select = Robolectric.buildActivity(FaceSelectActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        Intent[] crop = new Intent[1];
        DouTuMainFragmentTest.waitFor(() -> (crop[0] = shadowOf(select).getNextStartedActivity()) != null);
        assertEquals(FaceCropActivity.class.getName(), crop[0].getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), crop[0].getParcelableExtra("com.duowan.android.faceclipper.InputUri"));

        // The crop screen opens with what it was handed.
        Robolectric.buildActivity(FaceCropActivity.class, crop[0]).setup();
    }
}
