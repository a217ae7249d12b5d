/*
 * Robolectric tests that fill the local template's rows and press save, then either follow the
 * export to the result screen or cancel it from the save dialog. fillRows types a name, waits for
 * the editor's dialog to close, and hands the image row to pickAndCrop. pickAndCrop answers the
 * resource selector with a freshly written PNG and drives the cropper until it finishes. startedOf
 * drains Robolectric's queue of activities started for a result, so each started intent can be
 * found only once. Page opening and the server come from MaterialLocalVideoEditTest, whose
 * startServer must run first.
 */
package com.duowan.bi.tool.localvideoedit;

import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditTest.editor;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditTest.openTemplate;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bi.baseui.widget.AdProgressDialog;
import com.duowan.bi.tool.MaterialEditResultActivity;
import com.duowan.bi.utils.CommonUtils;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.yy.bi.videoeditor.cropper.VEImageCropperActivity;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import server.StubServer;

/** A local template filled in the editor and saved: the export with its watermark step, and its cancel. */
@RunWith(RobolectricTestRunner.class)
public class MaterialLocalVideoExportTest {

    @BeforeClass
    public static void startServer() {
        // Delegates so that MaterialLocalVideoEditTest's static server, which openTemplate reads,
        // is also set when this class runs alone.
        MaterialLocalVideoEditTest.startServer();
    }

    @Before
    public void grantStorage() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ShadowStatFs counts 4096-byte blocks, so 51200 free blocks give 209,715,200 bytes.
        ShadowStatFs.registerStats(CommonUtils.getCacheDir(CommonUtils.CacheFileType.TEMP), 100000, 51200, 51200);
    }

    /** Types into the text row, and picks a picture that the test makes for the image row, then crops it. */
    static void fillRows(MaterialLocalVideoEditFragment page) throws Exception {
        View form = editor(page).getView();
        // findViewById returns the first value_et in the form, which is the text row's field; the
        // image row is reached through choose_tv below.
        EditText name = form.findViewById(com.yy.bi.videoeditor.R.id.value_et);
        name.setText("小明");
        // The done action is what the test uses to end the typing, and the dialog wait below
        // follows the work it starts.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // the name is spoken through the server under the editor's loading dialog: the row is done when it closes
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        pickAndCrop(page, form.findViewById(com.yy.bi.videoeditor.R.id.choose_tv));
    }

    /** Taps the row, answers the resource selector with a new picture, and crops it in VEImageCropperActivity. */
    static void pickAndCrop(MaterialLocalVideoEditFragment page, View row) throws Exception {
        Activity host = page.getActivity();
        ShadowActivity shadow = shadowOf(host);
        row.performClick();
        // The selector is started for a result, so it is taken from the for-result queue; null
        // means the tap started nothing of that class.
        Intent selector = startedOf(shadow, ResourceSelectorActivity.class.getName());
        assertNotNull("resource selector", selector);
        // nanoTime in the name gives each call its own file, so two picks never share a picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "row-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 64 by 64 ARGB_8888 bitmap saved as PNG (the quality value is ignored for
            // PNG) gives the cropper a real image to load.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<LocalResource> picked = new ArrayList<>();
        picked.add(LocalResource.createImageTypeLocalResource(picture));
        // rs_result carries the picked list back in the result, as the selector would send it.
        shadow.receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("rs_result", picked));
        shadowOf(Looper.getMainLooper()).idle();

        Intent crop = startedOf(shadow, VEImageCropperActivity.class.getName());
        assertNotNull("cropper", crop);
        // setup takes the cropper through create, start and resume, so its views exist before they
        // are looked up.
        ActivityController<VEImageCropperActivity> cropper = Robolectric.buildActivity(VEImageCropperActivity.class, crop).setup();
        // the picture loads in the background; done pressed before it shows crops nothing and closes the cropper
        CropImageView cropView = cropper.get().findViewById(com.yy.bi.videoeditor.R.id.cropImageView);
        waitFor(() -> cropView.getCroppedImage() != null);
        View done = cropper.get().findViewById(com.yy.bi.videoeditor.R.id.ve_image_crop_done);
        // Done is pressed again on each round until the cropper is finishing, because a press can
        // land before the crop is ready; the check stops any press after it closes.
        waitFor(() -> {
            if (!cropper.get().isFinishing()) {
                done.performClick();
            }
            return cropper.get().isFinishing();
        });
        // The cropper's own result code is handed to the host with no data intent, and the idle
        // lets the page act on it.
        shadow.receiveResult(crop, shadowOf(cropper.get()).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent startedOf(ShadowActivity shadow, String className) {
        ShadowActivity.IntentForResult next;
        // Takes entries off the queue until one matches, so entries before it are lost and a
        // second call for the same class returns null; the null check skips intents with no
        // component.
        while ((next = shadow.getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && className.equals(next.intent.getComponent().getClassName())) {
                return next.intent;
            }
        }
        return null;
    }

    @Test
    public void savingWritesTheVideoAndOpensTheResultScreen() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_1");
        fillRows(page);

        page.mMaterialSubmitLayout.submitButton.performClick();
        ShadowActivity host = shadowOf(page.getActivity());
        Intent[] result = new Intent[1];
        // The array keeps the found intent across calls of the lambda. Without the first test,
        // waitFor's final re-read would drain the queue again, get null and fail.
        waitFor(() -> result[0] != null || (result[0] = startedOf(host, MaterialEditResultActivity.class.getName())) != null);

        // A default of -1 makes a missing ext_result_type fail the assertion.
        assertEquals(MaterialEditResultActivity.RESULT_TYPE_LOCAL_VIDEO, result[0].getIntExtra("ext_result_type", -1));
        File video = new File(result[0].getStringExtra("ext_video_path"));
        // The path is the failure message, so a missing or empty video shows which file was
        // expected.
        assertTrue(video.getPath(), video.isFile() && video.length() > 0);
        // Building the result screen from the same intent checks which fragment it chooses for
        // this result type.
        MaterialEditResultActivity screen = Robolectric.buildActivity(MaterialEditResultActivity.class, result[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(com.duowan.bi.R.id.header_layout)
                instanceof MaterialLocalVideoResultFragment);
    }

    @Test
    public void cancellingTheSaveStopsTheExport() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_1");
        fillRows(page);

        page.mMaterialSubmitLayout.submitButton.performClick();
        // the save dialog shows as the export starts; its last row is the cancel button
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AdProgressDialog && dialog.isShowing());
        // The dialog's content frame holds one root layout whose children are taken as its rows.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        // About half a second of real sleep, with the looper run after each 25 ms, gives the
        // export time to stop and close its dialog.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(dialog.isShowing());
        // startedOf drains every remaining start, so a result screen started at any point after
        // the click would be found here.
        assertNull(startedOf(shadowOf(page.getActivity()), MaterialEditResultActivity.class.getName()));
    }
}
