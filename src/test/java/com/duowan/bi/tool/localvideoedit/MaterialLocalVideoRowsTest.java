/*
 * Tests that each input row of a local video template writes its input into the unzipped template
 * files: a text row through speech synthesis or a JSON key, an image row through pick and crop, a
 * multi-image row, an effect row, a video row and a music row. Each test opens a template with the
 * shared helpers, finds a row by its title with row(), drives the row's control or the host
 * activity's result, and then polls the template folder until the expected file holds the expected
 * content. The stub server runs for the whole class and records the requests the rows make.
 */
package com.duowan.bi.tool.localvideoedit;

import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditTest.editor;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditTest.openTemplate;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoEditTest.waitFor;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoExportTest.pickAndCrop;
import static com.duowan.bi.tool.localvideoedit.MaterialLocalVideoExportTest.startedOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bi.musicstore.music.MusicItem;
import com.bi.musicstore.music.ui.MusicStoreActivity;
import com.duowan.bi.tool.MaterialEditActivity;
import com.duowan.bi.utils.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yy.bi.videoeditor.R;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.commonutil.util.AppCacheFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import server.VideoEditorTemplates;

/** Each kind of input row of a local template takes its input and writes it into the template. */
@RunWith(RobolectricTestRunner.class)
public class MaterialLocalVideoRowsTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        // The edit test's server setup runs first, and then the shared stub is kept here so the
        // tests can read and change its store.
        MaterialLocalVideoEditTest.startServer();
        server = StubServer.start();
    }

    @Before
    public void grantStorage() {
        // Storage permissions and free-space stats are registered before every test because
        // Robolectric resets shadow state between tests.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric's StatFs shadow reports the given block counts for the temp cache directory,
        // so any free-space query on it returns non-zero values instead of the shadow's empty
        // defaults.
        ShadowStatFs.registerStats(CommonUtils.getCacheDir(CommonUtils.CacheFileType.TEMP), 100000, 51200, 51200);
    }

    /** A file of the unzipped template. */
    static File template(String path) {
        return new File(AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEOEDIT), path);
    }

    /** The row (as the form holds it) whose title is that text. */
    static View row(MaterialLocalVideoEditFragment page, String title) {
        // The title is found first. The loop then climbs until it reaches the view that sits
        // beside the other rows.
        View v = find(editor(page).getView(), title);
        assertNotNull(title, v);
        // Climbing stops at the first ancestor whose parent holds two or more children that
        // contain a title_tv. For example, take a title_tv inside a row layout inside a form of
        // three rows. The row layout holds only one titled child, the title itself, because
        // findViewById also matches the view itself, so the loop climbs. The form holds three
        // titled children, so the row layout is returned. The form therefore needs at least two
        // titled rows.
        while (true) {
            ViewGroup parent = (ViewGroup) v.getParent();
            int titled = 0;
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i).findViewById(R.id.title_tv) != null) {
                    titled++;
                }
            }
            if (titled > 1) {
                return v;
            }
            v = parent;
        }
    }

    /**
     * The search is depth-first in child order and returns the first TextView with id title_tv
     * whose text equals the title, or null when none matches.
     */
    static View find(View view, String title) {
        if (view instanceof TextView && view.getId() == R.id.title_tv && title.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes a size-by-size ARGB bitmap as a JPEG at quality 90 into the app cache directory,
     * replacing any earlier file of that name.
     */
    static File picture(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Writes the text as UTF-8 into the app cache directory, so a test can compare the bytes of a
     * copy against a known short content.
     */
    static File file(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Ten rounds of a 20 ms sleep followed by draining the main looper give about 200 ms for
     * background work to post its results and for those results to run.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void textRowIsSpokenThroughTheServer() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_1");
        EditText name = row(page, "祝福的人").findViewById(R.id.value_et);
        name.setText("阿强");
        // The IME done action is what commits the text. setText alone is not asserted to trigger
        // anything.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // The audio file must be non-empty before the stub's records are checked, so the request
        // is known to have been made.
        waitFor(() -> template("tts/name.wav").length() > 0);
        List<JsonObject> asked = server.store().search("tts", "阿强", "text");
        // Exactly one speech request carries this text, which shows that setting the text and
        // pressing done did not cause duplicate requests.
        assertEquals(1, asked.size());
        assertEquals("xiaoyu", asked.get(0).get("voice_name").getAsString());
    }

    @Test
    public void imageRowIsPickedAndCroppedToItsSize() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_1");
        // The unzipped template already ships this file. Deleting it makes the wait below pass
        // only once the cropped picture has been written.
        template("image/photo.jpg").delete();

        pickAndCrop(page, row(page, "选一张照片").findViewById(R.id.choose_tv));

        waitFor(() -> template("image/photo.jpg").length() > 0);
        // Only the bounds are decoded, so the check reads the saved width and height without
        // loading the pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(template("image/photo.jpg").getPath(), size);
        assertEquals(480, size.outWidth);
        assertEquals(480, size.outHeight);
    }

    @Test
    public void textRowAtATopLevelKeyTakesTheNextText() throws Exception {
        // local_tpl_1, its text written at the top-level key "name" of effect/text.json
        JsonObject material = server.store().find("materials", "bi_id", "local_tpl_1").deepCopy();
        // The copy gets its own id, and its video_source path is renamed to match that id, so it
        // unzips as a template separate from local_tpl_1.
        material.addProperty("bi_id", "local_tpl_top_key");
        material.addProperty("video_source", material.get("video_source").getAsString().replace("local_tpl_1", "local_tpl_top_key"));
        // Only the first key of the first input is changed, and it becomes the top-level key
        // "name" that writtenName reads.
        material.getAsJsonArray("input_list").get(0).getAsJsonObject().getAsJsonArray("keys").get(0).getAsJsonObject()
                .addProperty("key", "name");
        server.store().add("materials", material);
        // The stub serves a zip built from the changed material at the path of its video_source
        // URL. openTemplate can therefore download it like any other template.
        server.file(URI.create(material.get("video_source").getAsString()).getPath(), VideoEditorTemplates.zip(material), "application/zip");
        try {
            MaterialLocalVideoEditFragment page = openTemplate("local_tpl_top_key");
            EditText name = row(page, "祝福的人").findViewById(R.id.value_et);
            // Two texts are written in turn. Each must appear before the next is typed, so the
            // second one proves that a later edit replaces the earlier text at the same key.
            for (String text : new String[]{"小红", "小明"}) {
                name.setText(text);
                name.onEditorAction(EditorInfo.IME_ACTION_DONE);
                waitFor(() -> text.equals(writtenName()));
            }
        } finally {
            // Removing the material in finally keeps the added template out of the store for the
            // other tests, even when a wait fails.
            server.store().remove("materials", material);
        }
    }

    /** The text at the key "name" of the template's effect/text.json, or null while it is not there. */
    private static String writtenName() {
        // A missing file, unparsable JSON, or an absent key all throw and yield null, so waitFor
        // keeps polling instead of failing.
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(template("effect/text.json").toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("name").getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void effectRowCopiesTheChosenEffect() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_2");

        row(page, "选一种特效").findViewById(R.id.value_tv).performClick();
        // The click on the value text is expected to have shown an AlertDialog. Its list item at
        // index 1 is the one chosen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(1);
        idle();

        // The row is looked up again after idling, and its value text must now read 花瓣.
        assertEquals("花瓣", ((TextView) row(page, "选一种特效").findViewById(R.id.value_tv)).getText().toString());
        // The main effect file is checked to reference the petal effect's path. Only a contains
        // check is made, not an exact match.
        assertTrue(new String(Files.readAllBytes(template("effect/main.ofeffect").toPath()), StandardCharsets.UTF_8)
                .contains("effect/petal.ofeffect"));
    }

    @Test
    public void multiImageRowFillsEachSlot() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_2");
        ShadowActivity host = shadowOf(page.getActivity());

        row(page, "选2张照片").performClick();
        Intent selector = startedOf(host, ResourceSelectorActivity.class.getName());
        assertNotNull(selector);
        ArrayList<LocalResource> picked = new ArrayList<>();
        picked.add(LocalResource.createImageTypeLocalResource(picture("multi-a.jpg", 64)));
        picked.add(LocalResource.createImageTypeLocalResource(picture("multi-b.jpg", 48)));
        // The selector's result carries the picked resources under "rs_result": two square
        // pictures, of 64 and 48 pixels.
        host.receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("rs_result", picked));

        // Both slots must be filled before the size check, so a single written slot does not end
        // the wait.
        waitFor(() -> template("image/m1.jpg").length() > 0 && template("image/m2.jpg").length() > 0);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(template("image/m2.jpg").getPath(), size);
        // Only the width of the second slot is checked. It must be 32, which differs from the 48
        // pixels of the picture given for it.
        assertEquals(32, size.outWidth);
    }

    @Test
    public void videoRowTakesThePickedVideo() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_2");
        ShadowActivity host = shadowOf(page.getActivity());
        File video = file("picked.mp4", "picked video");

        row(page, "选一段视频").performClick();
        Intent selector = startedOf(host, ResourceSelectorActivity.class.getName());
        assertNotNull(selector);
        ArrayList<LocalResource> picked = new ArrayList<>();
        // The resource is built by hand with TYPE_VIDEO and a path, because only the path and type
        // of the picked file matter here.
        LocalResource resource = new LocalResource();
        resource.path = video.getPath();
        resource.type = LocalResource.TYPE_VIDEO;
        picked.add(resource);
        host.receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("rs_result", picked));

        // Waiting until the lengths are equal avoids reading a copy that is still partly written.
        // The byte comparison then confirms the content.
        waitFor(() -> template("video/clip.mp4").length() == video.length());
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(template("video/clip.mp4").toPath()));
    }

    @Test
    public void musicRowTakesTheClipFromTheMusicStore() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_2");
        ShadowActivity host = shadowOf(page.getActivity());

        row(page, "换一首音乐").performClick();
        Intent store = startedOf(host, MusicStoreActivity.class.getName());
        assertNotNull(store);
        MusicItem item = new MusicItem();
        item.name = "海风";
        // The whole song and the clip have different contents. The assertion below therefore shows
        // that the row copies the clip path, not the full song.
        item.musicPath = file("song.mp3", "whole song").getPath();
        item.musicClipPath = file("song-clip.mp3", "the clip").getPath();
        host.receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("music_info", item));

        waitFor(() -> template("music/bg.mp3").length() == "the clip".length());
        assertEquals("the clip", new String(Files.readAllBytes(template("music/bg.mp3").toPath()), StandardCharsets.UTF_8));
    }
}
