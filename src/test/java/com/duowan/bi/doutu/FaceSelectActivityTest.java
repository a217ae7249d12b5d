package com.duowan.bi.doutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.duowan.bi.R;
import com.duowan.bi.biz.faceclip.FaceCropView;
import com.duowan.bi.biz.tool.DouTuClipFaceEditActivityTest;
import com.yalantis.ucrop.view.GestureCropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Choosing a face picture, as the float window's new-face screen starts it: the picture goes on to the face crop,
 * whose 完成 saves the crop and its grayscale copy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DouTuClipFaceEditActivityTest.SelfSetMatrix.class)
public class FaceSelectActivityTest {

    @Test
    public void thePictureGoesToTheFaceCrop() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face_src.jpg");
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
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
        Intent[] crop = {DouTuMainFragmentTest.waitForStart(select, FaceCropActivity.class)};
        assertEquals(Uri.fromFile(photo), crop[0].getParcelableExtra("com.duowan.android.faceclipper.InputUri"));

        // The crop screen opens with what it was handed; 完成 saves the crop (the whole 100x100 picture, which the
        // host's decoder reads at that size) and its grayscale copy beside it, then the screen closes.
        FaceCropActivity face = Robolectric.buildActivity(FaceCropActivity.class, crop[0]).setup().get();
        GestureCropImageView view = ((FaceCropView) face.findViewById(R.id.face_crop_view)).getGestureCropImageView();
        DouTuMainFragmentTest.waitFor(() -> view.getViewBitmap() != null);
        face.getRightTextView().performClick();
        DouTuMainFragmentTest.waitFor(face::isFinishing);
        String output = ((Uri) crop[0].getParcelableExtra("com.duowan.android.faceclipper.OutputUri")).getPath();
        assertEquals(photo.length(), new File(output).length());
        assertTrue(new File(output.substring(0, output.lastIndexOf('.')) + "bw.png").exists());
    }
}
