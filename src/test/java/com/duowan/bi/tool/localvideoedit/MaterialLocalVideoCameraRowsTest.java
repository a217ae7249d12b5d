/*
 * Tests the camera, smart video and sequence frame input rows of the local template edit page.
 * Each test opens a template through MaterialLocalVideoEditTest, finds a row by its title text and
 * clicks it. It then plays the screen the row starts (camera, resource selector or video cropper),
 * feeds that screen's result back by hand, and polls the unzipped template folder for the files
 * the row writes. Some tests drive the camera screen alone, built from an input holding several
 * shot paths, to check back, delete and the recorded lengths.
 */
package com.duowan.bi.tool.localvideoedit;

import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditTest.editor;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditTest.openTemplate;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditTest.waitFor;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoExportTest.startedOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bi.baseapi.media.EffectRecordData;
import com.duowan.bi.utils.CommonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.dralavo.videocropper.VideoCropper;
import com.dralavo.videocropper.VideoCropperActivity;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.record.EffectRecordModel;
import com.yy.bi.videoeditor.record.EffectRecordActivity;
import com.yy.bi.videoeditor.util.VePermissionUtils;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.commonutil.util.AppCacheFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

/** The open camera, smart video and sequence frame rows of a local template take their input into the template. */
@RunWith(RobolectricTestRunner.class)
public class MaterialLocalVideoCameraRowsTest {

    @BeforeClass
    public static void startServer() {
        // Reuses the server setup of MaterialLocalVideoEditTest, whose openTemplate helper these
        // tests call.
        MaterialLocalVideoEditTest.startServer();
    }

    @Before
    public void grantPermissions() {
        // Storage, camera and microphone are granted before each test; the denial test takes the
        // camera away afterwards.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Registers StatFs numbers for the temp cache directory, 100000 blocks with 51200 free and
        // 51200 available, so size queries on it get fixed values.
        ShadowStatFs.registerStats(CommonUtils.getCacheDir(CommonUtils.CacheFileType.TEMP), 100000, 51200, 51200);
    }

    /** A file of the unzipped template. */
    private static File template(String path) {
        // Paths are relative to the cache folder the template is unzipped into, such as
        // camera/shot.jpg or uiinfo.conf.
        return new File(AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEOEDIT), path);
    }

    /** The row of the form whose title is that text. */
    private static View row(MaterialLocalVideoEditFragment page, String title) {
        // Starts at the title's text view and climbs one parent at a time. It returns the first
        // view whose parent holds more than one child containing a title view. For a title inside
        // a row inside the form, the row's layout holds one titled child and the form holds
        // several, so the row comes back. This relies on the form having at least two titled rows.
        View v = find(editor(page).getView(), title);
        assertNotNull(title, v);
        while (true) {
            ViewGroup parent = (ViewGroup) v.getParent();
            int titled = 0;
            for (int i = 0; i < parent.getChildCount(); i++) {
                titled += parent.getChildAt(i).findViewById(R.id.title_tv) != null ? 1 : 0;
            }
            if (titled > 1) {
                return v;
            }
            v = parent;
        }
    }

    private static View find(View view, String title) {
        // Searches depth-first with children in order; the first view whose text equals the title
        // exactly wins, and null means none matched.
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static LocalResource picture(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a blank square PNG, with sides of the given size in pixels, into the app
            // cache, then wraps it as an image resource.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return LocalResource.createImageTypeLocalResource(file);
    }

    @Test
    public void openCameraRowTakesTheShotOfEffectRecordActivity() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_m1");
        ShadowActivity host = shadowOf(page.getActivity());
        // Deletes the old shot first, so the wait below cannot pass on a file left by an earlier
        // test.
        template("camera/shot.jpg").delete();

        row(page, "拍一张照片").findViewById(R.id.choose_tv).performClick();
        // startedOf finds the camera screen among the intents the host started.
        Intent camera = startedOf(host, EffectRecordActivity.class.getName());
        assertNotNull("camera screen", camera);
        ActivityController<EffectRecordActivity> screen = Robolectric.buildActivity(EffectRecordActivity.class, camera).setup();
        screen.get().findViewById(R.id.effect_record_button).performClick();
        waitFor(() -> screen.get().isFinishing());
        Intent shot = shadowOf(screen.get()).getResultIntent();
        // Hands the result to the host by hand, as the framework would after the camera closes.
        host.receiveResult(camera, shadowOf(screen.get()).getResultCode(), shot);

        // The first entry of the video list is the file the camera wrote; polling on equal length
        // waits until the row has put its bytes in the template.
        File taken = new File(((EffectRecordData) shot.getSerializableExtra("recode_data")).getVideoList().get(0));
        waitFor(() -> template("camera/shot.jpg").length() == taken.length());
        assertArrayEquals(Files.readAllBytes(taken.toPath()), Files.readAllBytes(template("camera/shot.jpg").toPath()));
    }

    @Test
    public void openCameraRowKeepsTheShotAsItsShadow() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_m1");
        ShadowActivity host = shadowOf(page.getActivity());

        row(page, "拍一张照片").findViewById(R.id.choose_tv).performClick();
        Intent camera = startedOf(host, EffectRecordActivity.class.getName());
        ActivityController<EffectRecordActivity> screen = Robolectric.buildActivity(EffectRecordActivity.class, camera).setup();
        screen.get().findViewById(R.id.effect_record_button).performClick();
        waitFor(() -> screen.get().isFinishing());

        EffectRecordData shot = (EffectRecordData) shadowOf(screen.get()).getResultIntent().getSerializableExtra("recode_data");
        // The shadow list in the result must equal the video list, so the shot stands as its own
        // shadow.
        assertEquals(shot.getVideoList(), shot.getShadowList());
    }

    /** The camera screen of an input whose shots go to these files, one a camera. */
    private static ActivityController<EffectRecordActivity> camera(String... outputs) {
        // Each output path becomes one camera info with a record duration of 300, so the screen
        // takes that many shots in turn. The intent carries the input under key_input_bean.
        InputBean input = new InputBean();
        input.type = "open_camera";
        input.multiCameraInfo = new ArrayList<>();
        for (String output : outputs) {
            InputBean.CameraInfo shot = new InputBean.CameraInfo();
            shot.outputPath = output;
            shot.recordDuration = 300;
            input.multiCameraInfo.add(shot);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectRecordActivity.class);
        return Robolectric.buildActivity(EffectRecordActivity.class, intent.putExtra("key_input_bean", input)).setup();
    }

    @Test
    public void backAfterAShotDeletesItWhenConfirmedAndKeepsTheCameraOpen() throws Exception {
        EffectRecordActivity screen = camera("one.jpg", "two.jpg").get();
        View delete = screen.findViewById(R.id.effect_record_delete_button);
        screen.findViewById(R.id.effect_record_button).performClick();
        // The delete button becomes visible once a shot is taken.
        waitFor(() -> delete.getVisibility() == View.VISIBLE);

        // Back with a shot recorded asks for confirmation instead of closing the screen.
        screen.onBackPressed();
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除上一段视频吗？", shadowOf(asked).getMessage().toString());
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the deletion runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.isFinishing());
        // With its only shot gone the delete button is hidden again, while the screen stays open.
        assertEquals(View.INVISIBLE, delete.getVisibility());
    }

    /** Taps the record button and waits until the screen has gone on to shot next, or closed after the last. */
    private static void take(EffectRecordActivity screen, EffectRecordModel model, int next) throws Exception {
        screen.findViewById(R.id.effect_record_button).performClick();
        // The model's index moves to the next shot after each take; the last take closes the
        // screen instead, so finishing also ends the wait.
        waitFor(() -> model.getIndex() == next || screen.isFinishing());
    }

    @Test
    public void deletingTheLastShotKeepsTheLengthsOfTheShotsBeforeIt() throws Exception {
        EffectRecordActivity screen = camera("one.jpg", "two.mp4", "three.jpg", "four.jpg").get();
        EffectRecordModel model = new ViewModelProvider(screen).get(EffectRecordModel.class);
        // Takes the first three of four shots, so the index reaches 1, 2 and 3.
        for (int next = 1; next <= 3; next++) {
            take(screen, model, next);
        }
        // The deletion moves the index back, so the next two takes record shots three and four
        // again and the last one closes the screen.
        screen.findViewById(R.id.effect_record_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        take(screen, model, 3);
        take(screen, model, 4);

        float[] lengths = ((EffectRecordData) shadowOf(screen).getResultIntent().getSerializableExtra("recode_data")).getDurationList();
        // Compares the first two lengths after the redo; deleting the last shot must leave the
        // earlier ones as they were.
        assertTrue("the 300 ms video stays second: " + Arrays.toString(lengths), lengths[1] < lengths[0]);
    }

    @Test
    public void openCameraRowOpensNoCameraWhenTheAskIsBrokenOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is denied, so the row has to ask for it first.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_m1");

        row(page, "拍一张照片").findViewById(R.id.choose_tv).performClick();
        Intent ask;
        // Intents for other activities are skipped until the permission activity's intent is
        // found.
        do {
            ask = shadowOf(app).getNextStartedActivity();
        } while (ask != null && !VePermissionUtils.PermissionActivity.class.getName().equals(ask.getComponent().getClassName()));
        assertNotNull("permission request", ask);
        // the system breaks the request off: it answers with no permissions and no results
        Robolectric.buildActivity(VePermissionUtils.PermissionActivity.class, ask).setup().get()
                .onRequestPermissionsResult(1, new String[0], new int[0]);

        // After the broken-off ask the row must not start the camera screen.
        assertNull(startedOf(shadowOf(page.getActivity()), EffectRecordActivity.class.getName()));
    }

    @Test
    public void smartVideoRowClipsThePickIntoTheTemplateVideo() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_m1");
        ShadowActivity host = shadowOf(page.getActivity());
        // what the device's media framework reads from the clip the row writes
        ShadowMediaMetadataRetriever.addMetadata(template("smart/0.mp4").getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(template("smart/0.mp4").getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");

        // The whole smart video row takes the click here, not its choose button.
        row(page, "选1段素材").performClick();
        Intent selector = startedOf(host, ResourceSelectorActivity.class.getName());
        assertNotNull("resource selector", selector);
        ArrayList<LocalResource> picked = new ArrayList<>();
        // A single 64-pixel picture is the one pick the row asks for.
        picked.add(picture("smart-a.png", 64));
        host.receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("rs_result", picked));

        // Polls until the template's UI config names the clip, which marks the row's rewrite as
        // done.
        waitFor(() -> new String(read(template("uiinfo.conf")), StandardCharsets.UTF_8).contains("smart/0.mp4"));
        JsonArray videos = JsonParser.parseString(new String(read(template("uiinfo.conf")), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("videoConfig").getAsJsonArray("videos");
        assertEquals(1, videos.size());
        // The single entry points at the clip by a path from the template root, with a leading
        // slash.
        assertEquals("/smart/0.mp4", videos.get(0).getAsJsonObject().get("filePath").getAsString());
        assertTrue(template("smart/0.mp4").length() > 0);
    }

    @Test
    public void sequenceFrameRowPutsThePictureInEachFrame() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_m1");
        ShadowActivity host = shadowOf(page.getActivity());

        row(page, "选一张序列帧图").findViewById(R.id.choose_tv).performClick();
        Intent selector = startedOf(host, ResourceSelectorActivity.class.getName());
        assertNotNull("resource selector", selector);
        ArrayList<LocalResource> picked = new ArrayList<>();
        picked.add(picture("frame-pick.png", 24));
        // The picker hands its picks back under rs_result.
        host.receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("rs_result", picked));

        byte[] bytes = read(new File(picked.get(0).path));
        // Both frame files must end up byte for byte equal to the picked picture.
        waitFor(() -> java.util.Arrays.equals(bytes, read(template("frame/f1.png")))
                && java.util.Arrays.equals(bytes, read(template("frame/f2.png"))));
    }

    @Test
    public void sequenceFrameRowCutsAPickedVideoIntoItsFrames() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_m1");
        ShadowActivity host = shadowOf(page.getActivity());
        row(page, "选一张序列帧图").findViewById(R.id.choose_tv).performClick();
        Intent selector = startedOf(host, ResourceSelectorActivity.class.getName());
        assertNotNull("resource selector", selector);
        LocalResource video = new LocalResource();
        // The picked video is a text file; its content is checked at the end to show the source
        // file is left unchanged.
        video.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frames.mp4").getPath();
        video.type = LocalResource.TYPE_VIDEO;
        Files.write(new File(video.path).toPath(), "picked video".getBytes(StandardCharsets.UTF_8));
        ArrayList<LocalResource> picked = new ArrayList<>();
        picked.add(video);
        host.receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("rs_result", picked));

        Intent crop = startedOf(host, VideoCropperActivity.class.getName());
        assertNotNull("video cropper", crop);
        // The crop options carry the path the cropper will write to.
        String cropped = ((VideoCropper.Options) crop.getSerializableExtra("vc_options")).getOutputPath();
        // what the device's media framework reads from the cropped video
        ShadowMediaMetadataRetriever.addMetadata(cropped, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ActivityController<VideoCropperActivity> cropper = Robolectric.buildActivity(VideoCropperActivity.class, crop).setup();
        // Finds the cropper's confirm button by the platform's OK label.
        find(cropper.get().getWindow().getDecorView(), cropper.get().getString(android.R.string.ok)).performClick();
        waitFor(() -> cropper.get().isFinishing());
        // Passes the cropper's result code and intent back to the host, as after a real crop.
        host.receiveResult(crop, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());

        // Polls until vframe holds a cut frame equal to frame/f2.png; frame/f1.png must then match
        // it too, so the frame went into each template frame.
        waitFor(() -> template("vframe").list() != null && template("vframe").list().length > 0
                && java.util.Arrays.equals(read(template("vframe").listFiles()[0]), read(template("frame/f2.png"))));
        assertArrayEquals(read(template("vframe").listFiles()[0]), read(template("frame/f1.png")));
        assertEquals("picked video", new String(read(new File(video.path)), StandardCharsets.UTF_8));
    }

    private static byte[] read(File file) {
        // Returns an empty array for a missing or unreadable file, so polling conditions can run
        // before the file is written without throwing.
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }
}
