/*
 * Robolectric tests of the local template page. openTemplate copies the template zip from the
 * server into the page's cache, opens the material page through the feed's launcher, and waits for
 * the editor fragment and for its loading dialog to close. The tests then read the editor's row
 * titles or press save. The server, editor, waitFor and titles helpers are also imported by the
 * other test classes shown, which call startServer first so that openTemplate has a server to read
 * from. The festival test adds a material record and undoes it, together with the Venus service
 * entry in Axis, in its finally block.
 */
package com.duowan.bi.tool.localvideoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevex.vfly.VenusResourceService;
import com.duowan.bi.R;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.tool.MaterialEditActivity;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.google.gson.JsonObject;
import com.yy.bi.videoeditor.ui.VideoEditFragment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import server.Store;
import tv.athena.core.axis.Axis;

/** A local template from the home feed: its zip from the server unzipped and filled in the template video editor. */
@RunWith(RobolectricTestRunner.class)
public class MaterialLocalVideoEditTest {
    /**
     * Shared by every test in the class and read by openTemplate. It stays null until startServer
     * runs, so any class that calls openTemplate must run startServer first.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Before
    public void grantStorage() {
        // Robolectric builds a new application for each test, so the storage grants are applied
        // before every test rather than once per class.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device's storage: 200 MB free (the page refuses to save with less than 10 MB)
        ShadowStatFs.registerStats(CommonUtils.getCacheDir(CommonUtils.CacheFileType.TEMP), 100000, 51200, 51200);
    }

    /**
     * The material page as the home feed opens it, its template zip already downloaded from the server into the
     * page's cache (a first download first loads the Venus models, whose list the stand-in does not serve yet).
     */
    static MaterialLocalVideoEditFragment openTemplate(String biId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MaterialItem item = Store.as(server.store().find("materials", "bi_id", biId), MaterialItem.class);
        // The zip goes where the page looks for a downloaded template: a folder named from the
        // item's id and bi_id (id 7 with local_tpl_1 gives 7_local_tpl_1), holding a file named by
        // VideoResourceHelper.decodeText of the source URL.
        File zip = new File(CommonUtils.getCacheDir(CommonUtils.CacheFileType.LOCALVIDEO),
                item.id + "_" + item.bi_id + File.separator + VideoResourceHelper.decodeText(item.video_source));
        // Creates the id_bi_id folder first, since Files.copy does not create a missing parent and
        // would throw.
        zip.getParentFile().mkdirs();
        try (InputStream in = new URL(item.video_source).openStream()) {
            // Without REPLACE_EXISTING the copy throws FileAlreadyExistsException whenever the zip
            // is already in place.
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ImageViewerLauncher.openMaterialDetail(app, item, null, 4, 0);
        // openMaterialDetail only starts an activity, and Robolectric records the intent instead
        // of launching it, so the activity is built from that intent by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        MaterialEditActivity activity = Robolectric.buildActivity(MaterialEditActivity.class, intent).setup().get();
        // Runs what setup posted to the main looper before the page is looked up in header_layout.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialLocalVideoEditFragment page =
                (MaterialLocalVideoEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.header_layout);
        // The editor child fragment and its view can appear after setup, so both are polled;
        // editor(page) is null until the tag is registered.
        waitFor(() -> editor(page) != null && editor(page).getView() != null);
        // the page's loading dialog closes on its own answer: a close left for after the test would run in the next one
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return page;
    }

    static VideoEditFragment editor(MaterialLocalVideoEditFragment page) {
        // Null while no child fragment has this tag; the cast fails if the fragment under it is of
        // another type.
        return (VideoEditFragment) page.getChildFragmentManager().findFragmentByTag("tag_video_fragment");
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 800 times. Each round sleeps 25 ms of real time for background threads and
        // moves the main looper's clock on by 20 ms, so a wait gives up after about 20 s of sleep
        // and 16 s of looper time.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The condition is read once more after the loop, so one met on the last round passes and
        // one never met fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    static List<String> titles(View view, List<String> into) {
        // Walks the tree depth first, parent before children, so titles come out in layout order;
        // only TextViews with the editor module's title_tv id are taken.
        if (view instanceof TextView && view.getId() == com.yy.bi.videoeditor.R.id.title_tv) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void theTemplateIsUnzippedAndShowsItsInputRows() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_1");

        List<String> rows = titles(editor(page).getView(), new ArrayList<String>());
        // Checking the count first makes a wrong number of rows fail as a size mismatch before any
        // title is compared.
        assertEquals(2, rows.size());
        assertEquals("祝福的人", rows.get(0));
        assertEquals("选一张照片", rows.get(1));
    }

    @Test
    public void savingWithAnEmptyRowShowsItsTip() throws Exception {
        MaterialLocalVideoEditFragment page = openTemplate("local_tpl_1");

        // Save is pressed with no row filled; the expected toast contains the first row's title as
        // asserted above.
        page.mMaterialSubmitLayout.submitButton.performClick();
        // Runs what the click posted before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请输入祝福的人", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedOutADownloadWithNoSourceYetAsksForASignInOnceTheModelsAreLoaded() throws Exception {
        // A festival template (its source only comes to a signed-in user), opened signed out: its zip is not there.
        JsonObject festival = server.store().find("materials", "bi_id", "local_tpl_1").deepCopy();
        // deepCopy leaves local_tpl_1's record untouched, and the new bi_id keeps the added record
        // apart from it.
        festival.addProperty("bi_id", "n_festival_tpl");
        // With an empty video_source no zip is put in the cache, unlike openTemplate, so the save
        // press has to start a download.
        festival.addProperty("video_source", "");
        festival.addProperty("show_toast", 1111);
        server.store().add("materials", festival);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Opened by hand rather than through openTemplate, which copies a zip from the source
            // URL and would fail on an empty one.
            ImageViewerLauncher.openMaterialDetail(app, Store.as(festival, MaterialItem.class), null, 4, 0);
            MaterialEditActivity activity = Robolectric.buildActivity(MaterialEditActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            MaterialLocalVideoEditFragment page =
                    (MaterialLocalVideoEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.header_layout);

            // The download first loads the face models, then asks for a sign-in.
            page.mMaterialSubmitLayout.submitButton.performClick();
            // A showing dialog without a message view does not end the wait, so it holds out for
            // the dialog that carries the sign-in text.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
            assertEquals("登录后才能使用该素材哦",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        } finally {
            // Cleanup sits in finally so that a failed assertion still removes the record and the
            // service entry.
            server.store().remove("materials", festival);
            // the next test's app starts its Venus model service anew
            Field services = Axis.class.getDeclaredField("services");
            // setAccessible lets reflection read the services field whatever its access modifier.
            services.setAccessible(true);
            ((Map<?, ?>) services.get(Axis.INSTANCE)).remove(VenusResourceService.class);
        }
    }
}
