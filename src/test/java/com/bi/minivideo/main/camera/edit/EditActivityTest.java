/*
 * Drives EditActivity through Robolectric against the stub server: draftWithVideo builds a draft
 * on disk, open starts the editor with the intent ActivityLauncher produces, the tests act on the
 * editor's views, and post or postAndExport click through the publish dialog. Much of the work
 * finishes on other threads, so the helpers poll up to 400 times, sleeping 50 ms and idling the
 * main looper each round, then read results from LocalVideoStore, DraftManager or the server's
 * store. The server starts once per class; each test installs MemoryBoxes, and afterwards login is
 * cleared and every editor in opened is destroyed. Several static helpers are reused by other test
 * classes.
 */
package com.bi.minivideo.main.camera.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bi.minivideo.MemoryBoxes;
import com.bi.musicstore.music.MusicItem;
import com.bi.minivideo.draft.DraftManager;
import com.bi.minivideo.launcher.ActivityLauncher;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.edit.sticker.StickerEffectAddingFragment;
import com.bi.minivideo.widget.sticker.StickerView;
import com.bi.minivideo.opt.EditPrivate;
import com.bi.minivideo.opt.ExposePrivate;
import com.bi.minivideo.opt.LocalVideo;
import com.bi.minivideo.opt.LocalVideoStore;
import com.bi.minivideo.opt.RecordPrivate;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.model.UserModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import com.google.gson.JsonObject;

import server.StubServer;

/** The editor opened on a draft the way ActivityLauncher opens it; publishing exports the video. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        // The tests call StubServer.start() again later only to read its store of published
        // records.
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MemoryBoxes.install();
    }

    /** The editors opened: destroyed after each test, so that their view models leave the message bus. */
    private final List<ActivityController<EditActivity>> opened = new ArrayList<>();

    @After
    public void signOut() {
        // Signed-in state would otherwise carry over into the next test, including tests that
        // never sign in.
        UserModel.clearLogin();
        for (ActivityController<EditActivity> editor : opened) {
            // Controllers are left resumed by setup(), so they are paused, then stopped, then
            // destroyed, in lifecycle order.
            editor.pause().stop().destroy();
        }
    }

    /**
     * Creates a draft whose record points at a video file and a cover image, with a capture
     * duration of 3000 matching the duration the shadow retriever reports for that file; returns
     * the draft id.
     */
    static long draftWithVideo() throws Exception {
        DraftManager drafts = new DraftManager();
        long id = drafts.createDraftId();
        drafts.createLocalVideo(id, "clip", "", 0, 1);
        RecordPrivate record = drafts.getRecordPrivate(id);
        File video = new File(drafts.getVideoDir(id), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // Registered for the file's absolute path, which is the same string stored in record.src
        // below.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        record.src = video.getAbsolutePath();
        File cover = new File(drafts.getDraftDir(id), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // A blank 9 by 16 bitmap is compressed as a JPEG at quality 80, so the cover path
            // names a decodable image.
            Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        record.mCoverPath = cover.getAbsolutePath();
        record.mCaptureDuration = 3000;
        // Saved once, after src, cover path and duration are all set on the record.
        drafts.saveRecordPrivate(id, record);
        return id;
    }

    static void signIn() {
        // Delegates to CommunityMainFragmentTest's sign-in with the argument 7.
        CommunityMainFragmentTest.signIn(7);
    }

    /** Signed in, the editor that the recorder or the import starts posts its draft; the draft's video once published. */
    public static LocalVideo signInAndPost(Intent intent) throws Exception {
        signIn();
        // Built without open, from an intent supplied by the recorder or the import, so the editor
        // is not added to opened and is destroyed in the finally block instead.
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, intent).setup();
        try {
            // the editor's opening ends with the stand-in's filter list applied (the first filter taken)
            EditPrivate edit = editor.get().getEditDraftController().getEditPrivate();
            // At most 400 rounds of 50 ms sleep and 100 ms looper time; the loop ends as soon as
            // the filter name is set, and nothing is asserted if it never is.
            for (int i = 0; i < 400 && (edit.effectName == null || edit.effectName.isEmpty()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // The draft id is taken from CameraModel, since only the intent knows the draft here.
            return post(editor.get(), CameraModel.getInstance().getDraftId(), "");
        } finally {
            // This static helper runs outside any @After of its caller, so login and editor are
            // cleaned up here even when posting fails.
            UserModel.clearLogin();
            editor.pause().stop().destroy();
        }
    }

    /**
     * Opens the editor the way the app does: a plain host activity calls startEditWithDraft, and
     * the intent it started is replayed into EditActivity after checking it targets that class.
     */
    private EditActivity open(long draftId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startEditWithDraft(host, 0, draftId);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, intent).setup();
        // Recorded so that signOut destroys it after the test.
        opened.add(editor);
        shadowOf(Looper.getMainLooper()).idle();
        return editor.get();
    }

    @Test
    public void postingUploadsTheVideoAndCoverAndPublishesThem() throws Exception {
        signIn();
        long id = draftWithVideo();
        EditActivity activity = open(id);
        LocalVideo video = post(activity, id, "k-publish clip");
        assertTrue(activity.isFinishing());
        // Looks up the server's published_videos record whose id equals the resId the post
        // assigned.
        JsonObject published = StubServer.start().store().find("published_videos", "id", video.resId);
        assertEquals("k-publish clip", published.get("resDesc").getAsString());
        assertPublished(video, published);
    }

    /** The server serves the draft's exported video and cover as the published video's files. */
    public static void assertPublished(LocalVideo video, JsonObject published) throws Exception {
        ExposePrivate expose = video.expose.getTarget();
        // Each served file must have the same byte count as the local export file or cover.
        assertEquals(new File(expose.dst).length(), fetch(published.get("resUrl").getAsString()));
        assertEquals(new File(expose.cover).length(), fetch(published.get("snapshotUrl").getAsString()));
    }

    /** Next, then post in the publish dialog with this text; the draft's video once the server published it. */
    private static LocalVideo post(EditActivity activity, long id, String text) throws Exception {
        // The two-second idle after Next gives the publish dialog time to be shown before it is
        // searched for.
        activity.findViewById(R.id.edit_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View dialog = publishDialog(activity).getView();
        ((EditText) dialog.findViewById(R.id.input_et)).setText(text);
        dialog.findViewById(R.id.post_btn).performClick();
        LocalVideo video = null;
        // Polls the store until the draft's video has a nonzero resId, which marks it as
        // published; each round sleeps 50 ms and advances the looper 100 ms.
        for (int i = 0; i < 400 && (video == null || video.resId == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            video = LocalVideoStore.getInstance().getVideo(id);
        }
        assertTrue(video.resId > 0);
        return video;
    }

    private static long fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body and returns only its length, which is compared with
            // local file sizes.
            return in.readAllBytes().length;
        }
    }

    @Test
    public void aMusicChosenInTheStoreGoesIntoTheExport() throws Exception {
        signIn();
        long id = draftWithVideo();
        EditActivity activity = open(id);

        activity.findViewById(R.id.music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add button starts the music store for a result; the captured request is answered
        // below as if a track had been picked.
        activity.findViewById(R.id.music_add).performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        File song = new File(app.getCacheDir(), "k-song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            // A few bytes give the song file a real path on disk.
            out.write(new byte[]{'I', 'D', '3', 3, 0});
        }
        MusicItem music = new MusicItem();
        music.id = 77;
        music.name = "k song";
        music.musicPath = song.getAbsolutePath();
        // Delivers RESULT_OK with the MusicItem under the music_info extra, matched to the
        // captured request intent.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("music_info", music));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The export's music field must be the chosen file's absolute path.
        assertEquals(song.getAbsolutePath(), postAndExport(activity, id).music);
    }

    @Test
    public void swipingOverThePreviewChangesTheFilterThatIsExported() throws Exception {
        signIn();
        long id = draftWithVideo();
        EditActivity activity = open(id);
        EditPrivate edit = activity.getEditDraftController().getEditPrivate();
        // The filter applied on opening must be k-warm before the swipe, or the change checked
        // below would mean nothing.
        for (int i = 0; i < 400 && !"k-warm".equals(edit.effectName); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("k-warm", edit.effectName);

        View filterLayout = activity.findViewById(R.id.edit_filter_layout);
        long t = SystemClock.uptimeMillis();
        // A right-to-left swipe at height 300: down 10 px from the right edge, move to x 10 over
        // 300 ms, up at 400 ms; this moves the preview from k-warm to k-cool.
        filterLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, filterLayout.getWidth() - 10, 300, 0));
        filterLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 10, 300, 0));
        filterLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("k-cool", edit.effectName);

        assertEquals("k-cool", postAndExport(activity, id).filterName);
    }

    /** Next, then post in the publish dialog; the draft's export once it is written. */
    static ExposePrivate postAndExport(EditActivity activity, long id) throws Exception {
        activity.findViewById(R.id.edit_next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        publishDialog(activity).getView().findViewById(R.id.post_btn).performClick();
        ExposePrivate expose = null;
        // Polls until the export's destination path is set, re-reading the expose record from the
        // store each round.
        for (int i = 0; i < 400 && (expose == null || expose.dst == null || expose.dst.isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            expose = LocalVideoStore.getInstance().getVideo(id).expose.getTarget();
        }
        assertTrue(new File(expose.dst).isFile());
        return expose;
    }

    /** The export's sticker layer goes through the output folder on the phone's storage. */
    private void storage() {
        // Marks external storage as mounted and grants write permission, so the output folder is
        // usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static View bottomItem(EditActivity activity, int id) {
        // Searched inside the bottom container only, so each id resolves to the bottom bar's item.
        return activity.findViewById(R.id.edit_bottom_container).findViewById(id);
    }

    /** Text in the bottom bar: typed and confirmed in the input dialog, it is placed over the preview. */
    private static void addText(EditActivity activity, String text) {
        bottomItem(activity, R.id.text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The text item opens the input dialog, which is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_text)).setText(text);
        dialog.findViewById(R.id.img_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sticker effect file that the export's filter config names (its frames listed in it). */
    private static String stickerEffect(ExposePrivate expose) throws Exception {
        // The filter config is a JSON object whose filters entries each have params; the first
        // param 1 ending in .ofeffect names the effect file, whose UTF-8 text is returned, and an
        // AssertionError is thrown when none does.
        JSONObject filters = new JSONObject(expose.filter).getJSONObject("filters");
        for (Iterator<String> it = filters.keys(); it.hasNext(); ) {
            String path = filters.getJSONObject(it.next()).getJSONObject("params").optString("1");
            if (path.endsWith(".ofeffect")) {
                return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            }
        }
        throw new AssertionError("no sticker effect in " + expose.filter);
    }

    @Test
    public void aTextTypedInTheEditorGoesIntoTheExport() throws Exception {
        signIn();
        storage();
        long id = draftWithVideo();
        EditActivity activity = open(id);
        addText(activity, "k text");

        String effect = stickerEffect(postAndExport(activity, id));
        // The typed text is drawn into the sticker folder of the draft's video directory; exactly
        // one image must exist, and the effect file must name its absolute path in quotes.
        File[] drawn = new File(new DraftManager().getVideoDir(id), "sticker").listFiles();
        assertEquals(1, drawn.length);
        assertTrue(effect, effect.contains("\"" + drawn[0].getAbsolutePath() + "\""));
    }

    @Test
    public void aStickerChosenInThePanelGoesIntoTheExport() throws Exception {
        signIn();
        storage();
        long id = draftWithVideo();
        EditActivity activity = open(id);
        bottomItem(activity, R.id.sticker).performClick();

        GridView grid = null;
        LocalEffectItem sticker = null;
        // Polls until the first item of the sticker grid reaches state 5, rebuilding the grid
        // lookup each round since the page view may not exist yet.
        for (int i = 0; i < 400 && (sticker == null || sticker.state != 5); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            grid = stickerGrid(activity, 0);
            if (grid != null && grid.getAdapter().getCount() > 0) {
                sticker = (LocalEffectItem) grid.getAdapter().getItem(0);
                if (sticker.state == 6) {
                    // a download that failed is tapped again, which downloads it again
                    grid.performItemClick(null, 0, 0);
                }
            }
        }
        assertEquals(5, sticker.state);
        // Tapping the item once its state is 5 places the sticker before posting.
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        String effect = stickerEffect(postAndExport(activity, id));
        // Both frame files from the unzipped sticker folder must appear, quoted, in the effect
        // file.
        for (String frame : new String[]{"frame_0.png", "frame_1.png"}) {
            assertTrue(effect, effect.contains("\"" + new File(sticker.unzipPath, frame).getAbsolutePath() + "\""));
        }
    }

    @Test
    public void anEmojiChosenInThePanelIsPlaced() throws Exception {
        // Runs without signing in; only placement on the preview is checked, not the export.
        long id = draftWithVideo();
        EditActivity activity = open(id);
        bottomItem(activity, R.id.sticker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.flyco.tablayout.SlidingTabLayout tabs = activity.findViewById(R.id.sticker_title_indicator);
        ((View) tabs.getTitleView(1).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView emojis = stickerGrid(activity, 1);
        // The emoji page is expected to list exactly 4 items.
        assertEquals(4, emojis.getAdapter().getCount());
        emojis.performItemClick(null, 0, 0);

        StickerView layer = activity.findViewById(R.id.container_effects);
        // The sticker is added to the layer after the click, so the count is polled until it is no
        // longer zero.
        for (int i = 0; i < 400 && layer.getStickerCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, layer.getStickerCount());
    }

    /** A page of the open sticker panel: the stickers (0) or the emojis (1). */
    private static GridView stickerGrid(EditActivity activity, int page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StickerEffectAddingFragment && !f.getChildFragmentManager().getFragments().isEmpty()) {
                View view = f.getChildFragmentManager().getFragments().get(page).getView();
                return view == null ? null : view.findViewById(R.id.sticker_grid_view);
            }
        }
        return null;
    }

    @Test
    public void reopeningTheDraftShowsItsPlacedText() throws Exception {
        long id = draftWithVideo();
        EditActivity activity = open(id);
        addText(activity, "k kept");
        // Waits until the saved draft's stickers mention the text; this loop only sleeps and does
        // not advance the main looper.
        for (int i = 0; i < 400 && !String.valueOf(new DraftManager().getEditPrivate(id).stickers).contains("k kept"); i++) {
            Thread.sleep(50);
        }

        // A second editor opened on the same draft must show the saved text as one placed sticker.
        StickerView layer = open(id).findViewById(R.id.container_effects);
        assertEquals(1, layer.getStickerCount());
    }

    @Test
    public void aDraftWithoutVideoClosesTheEditor() {
        // A fresh draft id with no video created for it; the editor must finish on opening.
        long id = new DraftManager().createDraftId();
        assertTrue(open(id).isFinishing());
    }

    /**
     * Returns the first DialogFragment found among the child fragments of the editor's fragments,
     * and fails with an AssertionError when there is none.
     */
    static DialogFragment publishDialog(EditActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof DialogFragment) {
                    return (DialogFragment) child;
                }
            }
        }
        throw new AssertionError("no publish dialog");
    }
}
