/*
 * Drives the flow image editor under Robolectric, which records started activities instead of
 * starting them. Each step therefore builds the next activity from the intent it takes from that
 * record. One test launches the editor directly and checks that the preview loops across pause and
 * resume. The other two enter the editor from the main screen's tool button, answer the selector
 * with a picked picture, and follow the save to the result screen. Saves finish on other threads,
 * so the tests idle the main looper in bounded loops with short sleeps. Each test tears down its
 * activities and deletes the files it wrote.
 */
package com.yy.flowimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bi.BiMainActivity;
import com.duowan.bi.FlowImageFactoryImpl;
import com.duowan.bi.FlowImageResultActivity;
import com.duowan.bi.R;
import com.dralavo.commonutil.util.PrefUtil;
import com.ycloud.api.common.BaseVideoView;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.flowimage.api.FlowImageLauncher;
import com.yy.flowimage.api.FlowImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The flow image editor from the home tab's "动态美图" entry: the picked picture opens the editor with
 * the options and the result screen that BiMainActivity gives it; an arrow drawn on the picture and
 * "保存分享" compose the video (through the renderer and video SDK stand-ins) and open the result
 * screen on the saved file.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowImageActivityTest {

    @Test
    public void previewLoopsOnAfterTheEditorIsPausedAndResumed() throws Exception {
        // the background video's length, as the device's media framework reads it
        File background = new File(RuntimeEnvironment.getApplication().getFilesDir(), "flow_image_bg_video.mp4");
        // This test never writes the background file. Its 2000 ms length comes only from this
        // registered metadata.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(background.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flow-preview.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 72x128 PNG, so the editor has an image it can decode.
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Launches from a plain host activity with the same request code, 10011, that the home
        // entry is expected to use in the next test.
        FlowImageLauncher.launch(host, new FlowImageOptions.Builder().setInputImagePath(picture.getPath())
                .setOutputVideoPath(new File(picture.getParent(), "flow-preview.mp4").getPath()).setRequestCode(10011)
                .setFactory(FlowImageFactoryImpl.class).setNextBtnText("保存分享").build(), null);
        ActivityController<FlowImageActivity> controller =
                Robolectric.buildActivity(FlowImageActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        FlowImageActivity flow = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        flow.findViewById(R.id.btn_preview).performClick();
        // Timeline: 500 ms of preview, 1000 ms paused, then 5000 ms after resume. That is 5500 ms
        // of playing time, more than twice the 2000 ms video, so a preview that did not loop would
        // be past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

        // past the video's end the preview starts over instead of stopping on its last frame
        BaseVideoView video = (BaseVideoView) ((ViewGroup) flow.findViewById(R.id.video_compose_view)).getChildAt(0);
        // Any position below 2000 means playback wrapped around. The assertion message carries the
        // actual position.
        assertTrue(String.valueOf(video.getCurrentPosition()), video.getCurrentPosition() < 2000);
        controller.pause().stop().destroy();
        picture.delete();
    }

    @Test
    public void homeTabEntryOpensTheEditorOnThePickedPicture() throws Exception {
        // The preference and the storage permission are set before the main screen is built, so
        // its setup runs with both in place.
        PrefUtil.putBoolean("privacy_portal_showed", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BiMainActivity main = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.tool_func_flow_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tool entry starts the resource selector. The test keeps only its intent so it can
        // answer it.
        Intent selector = shadowOf(main).getNextStartedActivity();
        assertNotNull(selector);

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flow.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<LocalResource> picked = new ArrayList<>();
        picked.add(LocalResource.createImageTypeLocalResource(picture));
        // Answers as the selector would: a list of LocalResource under "rs_result". This makes the
        // main screen start the editor for a result.
        shadowOf(main).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("rs_result", picked));

        ShadowActivity.IntentForResult editor = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FlowImageActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(10011, editor.requestCode);
        FlowImageOptions options = (FlowImageOptions) editor.intent.getExtras().get("OPTIONS");
        assertEquals(picture.getAbsolutePath(), options.getInputImagePath());
        // The result screen's intent travels inside the editor's intent as NEXT_INTENT. It must
        // carry the same output path as the options, so the result screen shows the file the
        // editor writes.
        Intent next = editor.intent.getParcelableExtra("NEXT_INTENT");
        assertEquals(FlowImageResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(options.getOutputVideoPath(), next.getStringExtra("ext_video_path"));

        ActivityController<FlowImageActivity> flowController = Robolectric.buildActivity(FlowImageActivity.class, editor.intent).setup();
        FlowImageActivity flow = flowController.get();
        shadowOf(Looper.getMainLooper()).idle();
        flow.findViewById(R.id.btn_guide).performClick();
        // Only the guide screen's class is checked. Taking it from the record also keeps it from
        // being mistaken for the save's start later.
        assertEquals(FIGuideActivity.class.getName(), shadowOf(flow).getNextStartedActivity().getComponent().getClassName());

        View image = flow.findViewById(R.id.image_view);
        long t = SystemClock.uptimeMillis();
        // A drag from a quarter of the view's size to its centre, with events 50 ms apart. Once
        // the stroke exists, undo must become enabled.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, image.getWidth() / 4f, image.getHeight() / 4f, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, image.getWidth() / 2f, image.getHeight() / 2f, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, image.getWidth() / 2f, image.getHeight() / 2f, 0));
        assertTrue(flow.findViewById(R.id.btn_undo).isEnabled());

        TextView nextBtn = flow.findViewById(R.id.btn_next_step);
        assertEquals("保存分享", nextBtn.getText().toString());
        // Each call removes the entry it returns, so this empty loop drains the list. The next
        // entry found after the click is then the save's.
        while (shadowOf(flow).getNextStartedActivity() != null) {
            // the started-activity list is the application's: drop the editor's own start
        }
        nextBtn.performClick();
        Intent result = null;
        // At most 1000 rounds of idle plus a 20 ms sleep, about 20 s, stopping as soon as the save
        // starts an activity.
        for (int i = 0; i < 1000 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(flow).getNextStartedActivity();
            if (result == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull(result);
        File video = new File(options.getOutputVideoPath());
        // The composed video must exist with content at the output path from the options.
        assertTrue(video.length() > 0);

        ActivityController<FlowImageResultActivity> shownController = Robolectric.buildActivity(FlowImageResultActivity.class, result).setup();
        FlowImageResultActivity shown = shownController.get();
        assertEquals(video.getAbsolutePath(), ((TextView) shown.findViewById(R.id.video_path_tv)).getText().toString());
        // A result screen that is not finishing accepted the video path it was given.
        assertFalse(shown.isFinishing());
        shownController.pause().stop().destroy();
        flowController.pause().stop().destroy();
        video.delete();
        picture.delete();
    }

    @Test
    public void savingAgainAfterACancelledSaveOpensTheResultScreen() throws Exception {
        // Same entry path as the previous test, compressed: selector answered with one picture,
        // then the editor is built on the started intent.
        PrefUtil.putBoolean("privacy_portal_showed", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BiMainActivity main = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tool_func_flow_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent selector = shadowOf(main).getNextStartedActivity();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "flow-again.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<LocalResource> picked = new ArrayList<>();
        picked.add(LocalResource.createImageTypeLocalResource(picture));
        shadowOf(main).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("rs_result", picked));
        Intent editor = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<FlowImageActivity> flowController = Robolectric.buildActivity(FlowImageActivity.class, editor).setup();
        FlowImageActivity flow = flowController.get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(flow).getNextStartedActivity() != null) {
            // the started-activity list is the application's: drop the editor's own start
        }

        // the first save is cancelled from its progress dialog, the second one goes through
        TextView nextBtn = flow.findViewById(R.id.btn_next_step);
        nextBtn.performClick();
        // Cancels the progress dialog the first save showed. getLatestDialog returns the most
        // recently shown dialog.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        nextBtn.performClick();
        Intent result = null;
        // At most 500 rounds of about 20 ms, roughly 10 s, for the second save to start the result
        // screen.
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(flow).getNextStartedActivity();
            if (result == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull(result);
        assertEquals(FlowImageResultActivity.class.getName(), result.getComponent().getClassName());
        flowController.pause().stop().destroy();
        // The output path is read back from the options extra, since this test never kept the
        // options object.
        new File(((FlowImageOptions) editor.getExtras().get("OPTIONS")).getOutputVideoPath()).delete();
        picture.delete();
    }
}
