/*
 * Robolectric tests for the local template editor's media rows. These cover a segment image row
 * cut out in VEMaskImageCropperActivity, a multi-video row whose clips are cropped in
 * VideoCropperActivity, a lyric text row, and a music row fed from MusicStoreActivity. Each test
 * opens a template page, taps a row, answers the activity that row starts through the host's
 * recorded intents, and then waits for files named by template(...) to change. The segment tests
 * open the page themselves and press save to start the download; the rest use openTemplate with
 * its zip already in place. beats writes WAV files with known tone times, so the beat split and
 * the lyric timing can be checked in numbers.
 */
package com.duowan.bi.tool.localvideoedit;

import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditTest.editor;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditTest.openTemplate;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditTest.waitFor;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoExportTest.startedOf;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoRowsTest.file;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoRowsTest.find;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoRowsTest.idle;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoRowsTest.picture;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoRowsTest.row;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoRowsTest.template;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bi.musicstore.music.MusicItem;
import com.bi.musicstore.music.ui.MusicStoreActivity;
import com.dralavo.videocropper.VideoCropper;
import com.dralavo.videocropper.VideoCropperActivity;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.tool.MaterialEditActivity;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.yy.bi.videoeditor.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.yy.bi.videoeditor.cropper.VEMaskImageCropperActivity;
import com.yy.bi.videoeditor.lrc.LyricInfo2;
import com.yy.bi.videoeditor.util.SegmentCacheUtils;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.StubServer;

/** The segment image, multi-video, lyric and music beat rows of a local template take their input. */
@RunWith(RobolectricTestRunner.class)
public class MaterialLocalVideoMediaRowsTest {
    /**
     * Used to look up local_tpl_3 and to serve the lyric file.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        // Run first so that openTemplate, which reads MaterialLocalVideoEditTest's own static
        // server, works in this class.
        MaterialLocalVideoEditTest.startServer();
        server = StubServer.start();
    }

    @Before
    public void grantStorage() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(CommonUtils.getCacheDir(CommonUtils.CacheFileType.TEMP), 100000, 51200, 51200);
    }

    @Test
    public void segmentImageRowIsCutOutThroughVenus() throws Exception {
        // Removes earlier cut-outs with the index-1 prefix, so the count of one checked at the end
        // can only be this test's file.
        for (File cached : segmentCache()) {
            cached.delete();
        }
        // the first tap downloads: the Venus models the row needs, then the template (from the server)
        Application app = RuntimeEnvironment.getApplication();
        MaterialItem item = Store.as(server.store().find("materials", "bi_id", "local_tpl_3"), MaterialItem.class);
        // Opened by hand instead of through openTemplate, so no zip is in the cache and the save
        // press below starts the download.
        ImageViewerLauncher.openMaterialDetail(app, item, null, 4, 0);
        MaterialEditActivity activity = Robolectric.buildActivity(MaterialEditActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        MaterialLocalVideoEditFragment page = (MaterialLocalVideoEditFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.duowan.bi.R.id.header_layout);
        page.mMaterialSubmitLayout.submitButton.performClick();
        // Waits through that download until the editor's view exists.
        waitFor(() -> editor(page) != null && editor(page).getView() != null);

        row(page, "选一张人像").performClick();
        ShadowActivity host = shadowOf(activity);
        Intent selector = startedOf(host, ResourceSelectorActivity.class.getName());
        assertNotNull(selector);
        File person = picture("person.jpg", 64);
        ArrayList<LocalResource> picked = new ArrayList<>();
        picked.add(LocalResource.createImageTypeLocalResource(person));
        host.receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("rs_result", picked));
        idle();

        // For this row the pick leads to VEMaskImageCropperActivity, found in the same queue as
        // the selector.
        Intent crop = startedOf(host, VEMaskImageCropperActivity.class.getName());
        assertNotNull(crop);
        VEMaskImageCropperActivity cropper = Robolectric.buildActivity(VEMaskImageCropperActivity.class, crop).setup().get();
        String cutOut = app.getString(R.string.video_editor_tips_draw_and_zoom);
        // The draw-and-zoom tip toast is the test's signal that the cropper is ready before tv_ok
        // is pressed.
        waitFor(() -> cutOut.equals(ShadowToast.getTextOfLatestToast()));
        cropper.findViewById(R.id.tv_ok).performClick();
        waitFor(cropper::isFinishing);
        // Both the result code and the result intent the cropper set are handed back to the host.
        host.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // image/person.png becoming non-empty marks the row as filled, although the picked file
        // was a jpg.
        waitFor(() -> template("image/person.png").length() > 0);
        // the cut-out is kept in the segment cache (where the picker opens next time)
        assertEquals(1, segmentCache().length);
        assertTrue(SegmentCacheUtils.isSegmentFile(segmentCache()[0].getPath()));
    }

    @Test
    public void segmentImageRowEndsTheWaitForAPictureThatCannotBeRead() throws Exception {
        // as on a device, bytes that are no picture decode to nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Application app = RuntimeEnvironment.getApplication();
        MaterialItem item = Store.as(server.store().find("materials", "bi_id", "local_tpl_3"), MaterialItem.class);
        ImageViewerLauncher.openMaterialDetail(app, item, null, 4, 0);
        MaterialEditActivity activity = Robolectric.buildActivity(MaterialEditActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        MaterialLocalVideoEditFragment page = (MaterialLocalVideoEditFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.duowan.bi.R.id.header_layout);
        page.mMaterialSubmitLayout.submitButton.performClick();
        waitFor(() -> editor(page) != null && editor(page).getView() != null);

        row(page, "选一张人像").performClick();
        ShadowActivity host = shadowOf(activity);
        Intent selector = startedOf(host, ResourceSelectorActivity.class.getName());
        ArrayList<LocalResource> picked = new ArrayList<>();
        // The picked file's bytes are text, so with invalid data disallowed it decodes to no
        // bitmap.
        picked.add(LocalResource.createImageTypeLocalResource(file("broken.jpg", "not a picture")));
        host.receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("rs_result", picked));
        idle();

        VEMaskImageCropperActivity cropper = Robolectric.buildActivity(VEMaskImageCropperActivity.class,
                startedOf(host, VEMaskImageCropperActivity.class.getName())).setup().get();
        // the cropper's wait was shown; the failed read may already have ended it during setup
        Dialog wait = ShadowDialog.getLatestDialog();
        // The dialog's context wraps the cropper activity, which shows that this is the cropper's
        // wait and not a dialog of the page.
        assertSame(cropper, ((android.content.ContextWrapper) wait.getContext()).getBaseContext());
        // The wait has to close although no image was read; if it closed during setup, the first
        // check already passes.
        waitFor(() -> !wait.isShowing());
    }

    private static File[] segmentCache() {
        // Only names starting with the index-1 prefix count, so other files in the segment folder
        // are ignored.
        File[] files = SegmentCacheUtils.getSegmentCacheDir().listFiles(
                (dir, name) -> name.startsWith(SegmentCacheUtils.getIndexedPrefix(1)));
        // listFiles returns null when the folder is missing or cannot be read; an empty array
        // keeps the delete loop and the count working.
        return files == null ? new File[0] : files;
    }

    @Test
    public void multiVideoRowCropsAPickedVideoInTheVideoCropper() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_2");
        ShadowActivity host = shadowOf(page.getActivity());
        // The row is the parent of the view carrying its title, so the tap lands on the whole row.
        View row = (View) find(editor(page).getView(), "选2段视频").getParent();

        row.performClick();
        Intent selector = startedOf(host, ResourceSelectorActivity.class.getName());
        assertNotNull(selector);
        ArrayList<LocalResource> picked = new ArrayList<>();
        LocalResource resource = new LocalResource();
        resource.path = file("multi.mp4", "picked clip").getPath();
        // s1.mp4 is deleted before the crop, so its content checked later can only come from the
        // cropper.
        template("video/s1.mp4").delete();
        resource.type = LocalResource.TYPE_VIDEO;
        picked.add(resource);
        host.receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("rs_result", picked));
        // m1.mp4 filling up shows that the slot took in the picked clip.
        waitFor(() -> template("video/m1.mp4").length() > 0);

        // the picked clip's cell, then "crop" in its pop-up
        RecyclerView list = row.findViewById(R.id.choose_gridview);
        // A RecyclerView makes its cell views only during layout, so it is measured with an
        // UNSPECIFIED spec and laid out at 320 by 100 before getChildAt(0).
        list.measure(0, 0);
        list.layout(0, 0, 320, 100);
        list.getChildAt(0).findViewById(R.id.img).performClick();
        // The cell's tap opens a PopupWindow, and Robolectric's latest popup gives its content
        // view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_window_crop).performClick();
        Intent crop = startedOf(host, VideoCropperActivity.class.getName());
        assertNotNull(crop);
        VideoCropperActivity cropper = Robolectric.buildActivity(VideoCropperActivity.class, crop).setup().get();
        // The cropper's confirm button is found by its text, the platform's OK string.
        findText(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok)).performClick();
        waitFor(cropper::isFinishing);
        // the crop is written where the slot's sticker goes; handed back, the slot takes it in again
        assertEquals("picked clip", text(template("video/s1.mp4")));
        // m1.mp4 is deleted so that the length check below proves the slot read the crop again:
        // "picked clip" is 11 bytes.
        template("video/m1.mp4").delete();
        host.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        waitFor(() -> template("video/m1.mp4").length() == "picked clip".length());
    }

    @Test
    public void multiVideoRowCropsTheClipLeftAfterAnotherIsRemoved() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_2");
        ShadowActivity host = shadowOf(page.getActivity());
        View row = (View) find(editor(page).getView(), "选2段视频").getParent();

        row.performClick();
        Intent selector = startedOf(host, ResourceSelectorActivity.class.getName());
        assertNotNull(selector);
        ArrayList<LocalResource> picked = new ArrayList<>();
        // Each clip's bytes are its own file name, so the two files differ.
        for (String name : new String[] {"first.mp4", "second.mp4"}) {
            LocalResource resource = new LocalResource();
            resource.path = file(name, name).getPath();
            resource.type = LocalResource.TYPE_VIDEO;
            picked.add(resource);
        }
        host.receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("rs_result", picked));
        idle();

        // the first clip's cell, then "remove" in its pop-up
        RecyclerView list = row.findViewById(R.id.choose_gridview);
        list.measure(0, 0);
        list.layout(0, 0, 320, 100);
        // Cell 0 holds the first clip; the pop_window_replace entry in its pop-up is the one that
        // removes it.
        list.getChildAt(0).findViewById(R.id.img).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_window_replace).performClick();
        idle();
        // Laid out again after the removal, so cell 0 now holds the clip that is left, the second
        // one.
        list.measure(0, 0);
        list.layout(0, 0, 320, 100);

        // the clip left opens its own pop-up, whose "crop" crops that clip
        list.getChildAt(0).findViewById(R.id.img).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_window_crop).performClick();
        Intent crop = startedOf(host, VideoCropperActivity.class.getName());
        assertNotNull(crop);
        // The cropper's options must name the second picked path, not the path of the removed
        // first clip.
        assertEquals(picked.get(1).path, ((VideoCropper.Options) crop.getSerializableExtra("vc_options")).getSrcPath());
    }

    // a phone's height, so the form below the preview has room for the lines to be edited
    @Config(qualifiers = "h1000dp")
    @Test
    public void lyricRowRewritesTheTemplateLines() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_lyric");
        EditText lines = row(page, "改一改歌词").findViewById(R.id.value_et);
        // The field starts with the template's two lines joined by a newline.
        assertEquals("第一句\n第二句", lines.getText().toString());

        // Focus is taken before the edit and dropped after it, as typing would do.
        lines.requestFocus();
        lines.setText("新的一句\n又一句");
        lines.clearFocus();

        // Polled until the file holds the new second line, since the write comes after the edit.
        waitFor(() -> text(template("effect/lyric.json")).contains("又一句"));
        List<LyricInfo2> written = new Gson().fromJson(text(template("effect/lyric.json")),
                new TypeToken<List<LyricInfo2>>() { }.getType());
        assertEquals(2, written.size());
        assertEquals("新的一句", written.get(0).text);
        // The second entry is expected to span 1000 to 2000 ms after the text change.
        assertEquals(1000, written.get(1).start);
        assertEquals(2000, written.get(1).finish);
    }

    @Test
    public void musicRowSplitsThePickedMusicAtItsBeats() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_lyric");
        ShadowActivity host = shadowOf(page.getActivity());

        row(page, "换一首卡点音乐").performClick();
        Intent store = startedOf(host, MusicStoreActivity.class.getName());
        assertNotNull(store);
        MusicItem item = new MusicItem();
        item.name = "鼓点";
        item.musicPath = beats("beats.wav").getPath();
        item.musicClipPath = beats("beats-clip.wav").getPath();
        // music_info carries the MusicItem back as the store's result.
        host.receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("music_info", item));

        // a beat every 0.6 s of 2 s: pieces of about 0.6 s each, none shorter than half a second
        waitFor(() -> text(template("music/segments.json")).contains("segments"));
        JsonArray pieces = JsonParser.parseString(text(template("music/segments.json"))).getAsJsonObject()
                .getAsJsonArray("segments");
        // Tones start at 0, 0.6, 1.2 and 1.8 s: the three 0.6 s gaps make three pieces, and the
        // 0.2 s after the last tone makes none.
        assertEquals(3, pieces.size());
        for (JsonElement piece : pieces) {
            // The 0.05 s tolerance allows for where the beat finder places each tone's start.
            assertEquals(0.6, piece.getAsDouble(), 0.05);
        }
    }

    @Test
    public void musicRowWritesThePickedSongsLyricFromItsClipStart() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_lyric");
        ShadowActivity host = shadowOf(page.getActivity());
        // Lines at 0, 1 and 2 s, served so that lyricUrl has a file to download.
        server.file("/files/media-rows-song.lrc",
                "[00:00.00]一\n[00:01.00]二\n[00:02.00]三\n".getBytes(StandardCharsets.UTF_8), "text/plain");

        row(page, "换一首卡点音乐").performClick();
        Intent store = startedOf(host, MusicStoreActivity.class.getName());
        assertNotNull(store);
        MusicItem item = new MusicItem();
        item.singer = "阿木";
        item.name = "有词";
        item.musicPath = beats("lyric-song.wav").getPath();
        item.musicClipPath = beats("lyric-song-clip.wav").getPath();
        item.lyricUrl = server.url("/files/media-rows-song.lrc");
        // The clip starts 500 ms into the song, and the expected times below are shifted by that
        // amount.
        item.mStartClipTime = 500;
        host.receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("music_info", item));

        // the song's lines, timed from where the clip starts
        waitFor(() -> text(template("effect/music_lyric.json")).contains("三"));
        List<LyricInfo2> written = new Gson().fromJson(text(template("effect/music_lyric.json")),
                new TypeToken<List<LyricInfo2>>() { }.getType());
        assertEquals(3, written.size());
        // Traced: the first line at 0 less 500 would be -500 and is expected at 0; the second at
        // 1000 becomes 500 and ends where the third, at 2000, becomes 1500.
        assertEquals(0, written.get(0).start);
        assertEquals(500, written.get(1).start);
        assertEquals("二", written.get(1).text);
        assertEquals(1500, written.get(1).finish);
        // After the pick the row is titled with the singer, a dash and the song name, and its
        // lyric button is visible.
        assertEquals(View.VISIBLE, row(page, "阿木 - 有词").findViewById(R.id.lyric_btn).getVisibility());
    }

    @Test
    public void musicRowLeftWithoutAPickKeepsTheTemplatesLyric() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_lyric");
        ShadowActivity host = shadowOf(page.getActivity());
        // The template's own lyric is read before the tap, so it can be compared exactly
        // afterwards.
        String lyric = text(template("effect/music_lyric.json"));
        assertTrue(lyric.length() > 0);

        row(page, "换一首卡点音乐").performClick();
        Intent store = startedOf(host, MusicStoreActivity.class.getName());
        assertNotNull(store);
        // A cancelled store with no data intent, as when the user backs out of it.
        host.receiveResult(store, Activity.RESULT_CANCELED, null);
        idle();

        assertEquals(lyric, text(template("effect/music_lyric.json")));
    }

    @Test
    public void musicRowWhoseBeatsCannotBeReadStillEndsItsLoading() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_lyric");
        ShadowActivity host = shadowOf(page.getActivity());

        row(page, "换一首卡点音乐").performClick();
        Intent store = startedOf(host, MusicStoreActivity.class.getName());
        assertNotNull(store);
        MusicItem item = new MusicItem();
        item.name = "无鼓点";
        // Text saved under an aac name gives the beat finder nothing it can read.
        item.musicPath = file("no-beats.aac", "a song the beat finder cannot read").getPath();
        item.musicClipPath = file("no-beats-clip.aac", "its clip").getPath();
        host.receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("music_info", item));
        idle();

        // the clip goes into the template, and the loading closes though no beats were found
        waitFor(() -> text(template("music/bg.mp3")).equals("its clip") && !ShadowDialog.getLatestDialog().isShowing());
        // text returns an empty string for a missing file, so this passes whether segments.json is
        // absent or empty.
        assertEquals("", text(template("music/segments.json")));
    }

    /** Two seconds of 16-bit mono PCM at 44.1 kHz, silent but for a short tone every 0.6 s. */
    private static File beats(String name) throws Exception {
        int rate = 44100;
        // 88200 samples of 2 bytes make a 176,400-byte data chunk after the 44-byte header.
        int samples = rate * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The WAV header: RIFF size 36 plus the data, a 16-byte fmt chunk for PCM (1), one
        // channel, 44100 Hz, 88200 bytes per second, 2-byte frames of 16 bits, then the data
        // chunk's size.
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // A period of 26460 samples is 0.6 s, and the tone fills its first 2205 samples (50
            // ms); tones start at samples 0, 26460, 52920 and 79380.
            boolean tone = (i % (rate * 6 / 10)) < rate / 20;
            // An 880 Hz sine at amplitude 20000 stays within a short's range; the rest of each
            // period is silence.
            wav.putShort((short) (tone ? 20000 * Math.sin(2 * Math.PI * 880 * i / rate) : 0));
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // array() returns the whole backing buffer, which the puts filled to exactly 176,444
        // bytes.
        Files.write(file.toPath(), wav.array());
        return file;
    }

    private static String text(File file) {
        try {
            // Returns an empty string for a missing file or a read error, so polling lambdas can
            // call it before a file exists without throwing.
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static View findText(View view, String text) {
        // Depth first, parent before children; the first TextView whose whole text equals the
        // string is returned, and null means no match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
