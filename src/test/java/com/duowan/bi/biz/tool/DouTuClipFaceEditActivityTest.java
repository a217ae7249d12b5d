package com.duowan.bi.biz.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;

import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.doutu.DoutuLocalEditActivity;
import com.duowan.bi.biz.faceclip.FaceCropView;
import com.dralavo.commonutil.util.PrefUtil;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyMatrix;

/**
 * Cutting out a face, from the home tab's 改图 guide: a picture picked from the album opens in the crop view, and
 * 下一步 crops it and opens the sticker editor with the cut-out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DouTuClipFaceEditActivityTest.SelfSetMatrix.class)
public class DouTuClipFaceEditActivityTest {

    /**
     * The host's legacy Matrix empties itself before it copies when it is set to itself, as uCrop's views do on
     * each move ({@code setImageMatrix(mCurrentImageMatrix)}); Android's copy leaves the matrix as it is.
     */
    @Implements(value = Matrix.class, isInAndroidSdk = false)
    public static class SelfSetMatrix extends ShadowLegacyMatrix {
        @Implementation
        @Override
        protected void set(Matrix src) {
            if (src == null || Shadow.extract(src) != this) {
                super.set(src);
            }
        }
    }

    @Test
    public void aPickedPictureIsCutOutForTheStickerEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "clip_face.png");
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The home tab's 改图 entry opens the guide; its album button picks the picture.
        PrefUtil.putBoolean("privacy_portal_showed", true);
        BiMainActivity main = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tool_func_modify_img).performClick();
        DouTuClipFaceEditGuideActivity guide = Robolectric.buildActivity(DouTuClipFaceEditGuideActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        guide.findViewById(R.id.show_all_pictures).performClick();
        ShadowActivity.IntentForResult album = shadowOf(guide).getNextStartedActivityForResult();
        // (The guide asks for storage access as it opens, before the album.)
        while (album.requestCode != 3) {
            album = shadowOf(guide).getNextStartedActivityForResult();
        }
        ArrayList<LocalResource> picked = new ArrayList<>();
        picked.add(LocalResource.createImageTypeLocalResource(picture));
        shadowOf(guide).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("rs_result", picked));
        Intent clip = shadowOf(guide).getNextStartedActivity();
        while (clip.getComponent() == null) {
            clip = shadowOf(guide).getNextStartedActivity();
        }
        assertEquals(DouTuClipFaceEditActivity.class.getName(), clip.getComponent().getClassName());

        // The crop view loads the picture: uCrop decodes it on a background task and hands it to the view.
        // (The host's decoder reports 100x100 for a picture read from a file descriptor: the picture is that size.)
        DouTuClipFaceEditActivity page = Robolectric.buildActivity(DouTuClipFaceEditActivity.class, clip).setup().get();
        GestureCropImageView crop = ((FaceCropView) page.findViewById(R.id.face_crop_view)).getGestureCropImageView();
        DouTuMainFragmentTest.waitFor(() -> crop.getViewBitmap() != null);
        assertEquals(picture.getPath(), crop.getImageInputPath());
        assertTrue(crop.getImageOutputPath().endsWith(".png"));

        // 下一步: the frame spans the whole picture as laid out, so uCrop writes the picture whole as the cut-out.
        while (shadowOf(page).getNextStartedActivity() != null) {
            // what was started before this step (in the full suite, also by earlier screens)
        }
        page.getRightTextView().performClick();
        Intent[] edit = new Intent[1];
        DouTuMainFragmentTest.waitFor(() -> (edit[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(DoutuLocalEditActivity.class.getName(), edit[0].getComponent().getClassName());
        File cutOut = new File(edit[0].getStringExtra("extra_img_path"));
        assertEquals(crop.getImageOutputPath(), cutOut.getPath());
        assertEquals(picture.length(), cutOut.length());
    }
}
