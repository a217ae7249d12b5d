package com.duowan.bi.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.bralevex.vfly.VenusResourceService;
import com.duowan.bi.R;
import com.duowan.bi.utils.CommonUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Placeholders;
import tv.athena.core.axis.Axis;

import server.StubServer;

/**
 * The face blend material, opened from the home feed: its package (the picture the face goes on,
 * its landmarks and effect) is downloaded and unpacked, and its form asks for the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class ImgFaceBlendFragmentTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        MaterialEditFragmentTest.startServer();
    }

    @Before
    public void grantStorage() {
        new MaterialEditFragmentTest().grantStorage();
    }

    /** The next test starts the app anew: its Venus model service (kept by Axis) starts anew too. */
    @After
    public void forgetTheModelService() throws Exception {
        java.lang.reflect.Field services = Axis.class.getDeclaredField("services");
        services.setAccessible(true);
        ((java.util.Map<?, ?>) services.get(Axis.INSTANCE)).remove(VenusResourceService.class);
    }

    @Test
    public void itsPackageIsLoadedForThePhoto() throws Exception {
        MaterialEditActivity activity = MaterialEditFragmentTest.open("m-face-1");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.header_layout) instanceof ImgFaceBlendFragment);
        File session = new File(CommonUtils.getCacheDir(CommonUtils.CacheFileType.FaceBlendEffect), "m-face-1");
        MaterialEditFragmentTest.waitFor(() -> new File(session, "mark.png").isFile()
                && new File(session, "landmark0.txt").isFile() && new File(session, "effect0.ofeffect").isFile());
        ViewGroup form = activity.findViewById(R.id.layout_forms);
        assertTrue(MaterialEditFragmentTest.find(form, SimpleDraweeView.class) != null);
    }

    @Test
    public void itsLoadingDialogClosesOnceThePackageIsReady() throws Exception {
        MaterialEditActivity activity = MaterialEditFragmentTest.open("m-face-1");
        File session = new File(CommonUtils.getCacheDir(CommonUtils.CacheFileType.FaceBlendEffect), "m-face-1");
        MaterialEditFragmentTest.waitFor(() -> new File(session, "mark.png").isFile()
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Backing out of the photo picker before any photo is chosen leaves no loading dialog behind. */
    @Test
    public void backingOutOfThePickerLeavesNoLoadingDialog() throws Exception {
        MaterialEditActivity activity = MaterialEditFragmentTest.open("m-face-1");
        File session = new File(CommonUtils.getCacheDir(CommonUtils.CacheFileType.FaceBlendEffect), "m-face-1");
        MaterialEditFragmentTest.waitFor(() -> new File(session, "mark.png").isFile()
                && !ShadowDialog.getLatestDialog().isShowing());
        MaterialEditFragmentTest.find(activity.findViewById(R.id.layout_forms), SimpleDraweeView.class).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A photo without a face: the blend finds none (the Venus stand-in finds no face) and says so. The face models
     * are loaded first, as the app's local template editor loads them. Robolectric gives the drawing surface no
     * GL context, so its renderer never hears that the surface exists: the test tells it, as the GL thread would.
     */
    @Test
    public void aPhotoWithoutAFaceIsRefused() throws Exception {
        VenusResourceService models = Axis.INSTANCE.getService(VenusResourceService.class);
        models.startLoad("venus");
        MaterialEditActivity activity = MaterialEditFragmentTest.open("m-face-1");
        ImgFaceBlendFragment fragment = (ImgFaceBlendFragment) activity.getSupportFragmentManager().findFragmentById(R.id.header_layout);
        File session = new File(CommonUtils.getCacheDir(CommonUtils.CacheFileType.FaceBlendEffect), "m-face-1");
        MaterialEditFragmentTest.waitFor(() -> new File(session, "mark.png").isFile() && models.isHadLoadListSuccess("venus"));
        fragment.faceBlendRender.onSurfaceCreated(null, null);

        ViewGroup form = activity.findViewById(R.id.layout_forms);
        MaterialEditFragmentTest.find(form, SimpleDraweeView.class).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Uri photo = Uri.parse("content://com.test.pictures/no_face.png");
        shadowOf(activity.getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(Placeholders.image("png", 64, 64, 0x88aa44)));
        ShadowToast.reset();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The chosen photo is blended at once for the preview.
        MaterialEditFragmentTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请选择包含人脸的图片！", ShadowToast.getTextOfLatestToast());

        // 开始合成 blends it again before the result page, and stops the same way.
        ShadowToast.reset();
        assertTrue(MaterialEditFragmentTest.clickText(form, "开始合成"));
        MaterialEditFragmentTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请选择包含人脸的图片！", ShadowToast.getTextOfLatestToast());
    }
}
