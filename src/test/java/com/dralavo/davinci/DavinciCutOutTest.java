package com.dralavo.davinci;

import static org.junit.Assert.assertEquals;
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bralevex.vfly.VenusResourceService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dralavo.commonutil.util.PrefUtil;
import com.dralavo.davinci.editor.DavinciEditorActivity;
import com.dralavo.davinci.editor.DavinciGuideActivity;
import com.dralavo.davinci.editor.DeTextInputActivity;
import com.dralavo.davinci.editor.module.bean.BgItem;
import com.dralavo.davinci.editor.module.bean.StickerItem;
import com.dralavo.davinci.util.DeBitmapLoader;
import com.dralavo.davinci.widget.DavinciView;
import com.duowan.bi.BiMainActivity;
import com.duowan.bi.tool.DaVinciEditResultActivity;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import server.StubServer;
import tv.athena.core.axis.Axis;

/**
 * The cut-out from the home tab's "一键抠像" entry: the segment and head models from the stand-in, the editor with its
 * first-run guide, and the picker of the segment step. The app is a debug build (the manifest's debuggable): the
 * option the entry hands to the editor is a debug one, and the editor's material panels (RetrofitProvider) ask the
 * plain http test host, which reaches the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DavinciCutOutTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    /** The next test starts the app anew: its Venus model service (kept by Axis) starts anew too, not with this test's files. */
    @After
    public void forgetTheModelService() throws Exception {
        java.lang.reflect.Field services = Axis.class.getDeclaredField("services");
        services.setAccessible(true);
        ((java.util.Map<?, ?>) services.get(Axis.INSTANCE)).remove(VenusResourceService.class);
    }

    @Test
    public void homeEntryLoadsTheModelsAndOpensTheEditorItsGuideAndThePicker() throws Exception {
        // the entry first loads the segment and head models from the stand-in, then opens the editor
        Intent editorIntent = clickCutOutEntry();

        DavinciEditorActivity editor = Robolectric.buildActivity(DavinciEditorActivity.class, editorIntent).setup().get();
        idle();
        ShadowActivity editorShadow = shadowOf(editor);
        // the first run shows the guide
        waitFor(() -> startedOf(editorShadow, DavinciGuideActivity.class));

        // the segment step opens the picker (ResourceSelectorActivity), through DavinciImagePicker, once the models are there
        editor.findViewById(R.id.replaceSegmentBtn).performClick();
        Intent pickerIntent = waitFor(() -> startedOf(editorShadow, ResourceSelectorActivity.class));
        assertNotNull(Robolectric.buildActivity(ResourceSelectorActivity.class, pickerIntent).setup().get());
    }

    @Test
    public void pickedPictureIsCutOutAndHandedToTheEditor() throws Exception {
        DavinciEditorActivity editor = openEditorFromHome();
        cutOut(editor);
        assertTrue(new File(com.dralavo.davinci.util.DavinciCachePaths.Companion.getSegmentCacheDir(editor)).list().length > 1);
    }

    @Test
    public void textIsAddedAndTheSavedPictureOpensTheResultScreen() throws Exception {
        DavinciEditorActivity editor = openEditorFromHome();
        ShadowActivity editorShadow = shadowOf(editor);
        View tabs = cutOut(editor);

        // the text tab: a text typed in the entry screen becomes a text layer
        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(3).performClick();
        idle();
        editor.findViewById(R.id.btnAddText).performClick();
        Intent textIntent = waitFor(() -> startedOf(editorShadow, DeTextInputActivity.class));
        DeTextInputActivity input = Robolectric.buildActivity(DeTextInputActivity.class, textIntent).setup().get();
        ((EditText) input.findViewById(R.id.etInput)).setText("hello");
        input.findViewById(R.id.btnDone).performClick();
        editorShadow.receiveResult(textIntent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        idle();
        assertEquals(1, ((DavinciView) editor.findViewById(R.id.davinciView)).getTextLayerCount());

        // done: the canvas is saved and the app's result screen (the option's intent) opens with it
        editor.findViewById(R.id.doneBtn).performClick();
        Intent resultIntent = waitFor(() -> startedOf(editorShadow, DaVinciEditResultActivity.class));
        DavinciResult result = DavinciFacade.Companion.parseResult(resultIntent);
        assertTrue(new File(result.getResultPath()).length() > 0);
        DaVinciEditResultActivity resultScreen = Robolectric.buildActivity(DaVinciEditResultActivity.class, resultIntent).setup().get();
        idle();
        assertNotNull(resultScreen.findViewById(com.duowan.bi.R.id.previewSdv));
    }

    @Test
    public void backgroundColourPictureAndStickerFromTheServerAreSaved() throws Exception {
        DavinciEditorActivity editor = openEditorFromHome();
        View tabs = cutOut(editor);
        Fragment editFragment = editor.getSupportFragmentManager().findFragmentByTag("editor_fragment_tag");
        Fragment bgPanel = editFragment.getChildFragmentManager().findFragmentByTag("BgMainFragment");

        // the background panel opens on the first server category (colours), whose first colour is taken at once
        waitFor(() -> cached("/davinci/n_bg_red.png").equals(kept(editFragment).getString("key_curr_bg_path")) ? editor : null);
        // another colour
        tap(page(bgPanel, 1), "n_bg_blue");
        waitFor(() -> cached("/davinci/n_bg_blue.png").equals(kept(editFragment).getString("key_curr_bg_path")) ? editor : null);
        // a picture of the next category, with its mask over the portrait
        tap(page(bgPanel, 2), "n_bg_beach");
        waitFor(() -> cached("/files/n_bg_beach_mask.png").equals(kept(editFragment).getString("key_curr_mask_bg_path")) ? editor : null);
        assertEquals(cached("/files/n_bg_beach.jpg"), kept(editFragment).getString("key_curr_bg_path"));

        // the sticker tab: a sticker of the first category goes on the canvas
        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(2).performClick();
        idle();
        Fragment stickerPanel = editFragment.getChildFragmentManager().findFragmentByTag("StickerMainFragment");
        tap(page(stickerPanel, 0), "n_st_heart");
        waitFor(() -> layerPaths(kept(editFragment), "sticker").contains(cached("/files/n_st_heart.png")) ? editor : null);

        // done: the canvas is saved and the result screen opens with it
        editor.findViewById(R.id.doneBtn).performClick();
        Intent resultIntent = waitFor(() -> startedOf(shadowOf(editor), DaVinciEditResultActivity.class));
        assertTrue(new File(DavinciFacade.Companion.parseResult(resultIntent).getResultPath()).length() > 0);
    }

    @Test
    public void backOnTheEditorAsksBeforeLeaving() throws Exception {
        DavinciEditorActivity editor = openEditorFromHome();
        editor.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.de_are_you_sure_to_exit),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void removedBackgroundIsNotKeptForTheRebuiltEditor() throws Exception {
        DavinciEditorActivity editor = openEditorFromHome();
        cutOut(editor);
        Fragment editFragment = editor.getSupportFragmentManager().findFragmentByTag("editor_fragment_tag");
        Fragment bgPanel = editFragment.getChildFragmentManager().findFragmentByTag("BgMainFragment");
        waitFor(() -> cached("/davinci/n_bg_red.png").equals(kept(editFragment).getString("key_curr_bg_path")) ? editor : null);

        // the local page's "clear background" entry
        RecyclerView list = page(bgPanel, 0).requireView().findViewById(R.id.recyclerView);
        List<?> items = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        int clear = waitFor(() -> {
            for (int i = 0; i < items.size(); i++) {
                if (((BgItem) items.get(i)).getType() == 1) {
                    return i;
                }
            }
            return null;
        });
        waitFor(() -> list.findViewHolderForAdapterPosition(clear)).itemView.performClick();
        idle();
        assertNull(kept(editFragment).getString("key_curr_bg_path"));
        assertNull(kept(editFragment).getString("key_curr_bg_id"));
    }

    @Test
    public void backgroundPanelOffersRetryWhileItsServerCannotBeReachedAndRetryLoadsIt() throws Exception {
        Intent editorIntent = clickCutOutEntry();
        // the stand-in can't be reached while the editor opens
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        OkHttpClient client = (OkHttpClient) RetrofitProvider.INSTANCE.getRetrofit().callFactory();
        client.connectionPool().evictAll();
        View panel;
        try {
            DavinciEditorActivity editor = Robolectric.buildActivity(DavinciEditorActivity.class, editorIntent).setup().get();
            panel = waitFor(() -> {
                Fragment edit = editor.getSupportFragmentManager().findFragmentByTag("editor_fragment_tag");
                Fragment bg = edit == null ? null : edit.getChildFragmentManager().findFragmentByTag("BgMainFragment");
                return bg == null ? null : bg.getView();
            });
            waitFor(() -> panel.findViewById(R.id.retryBtn).getVisibility() == View.VISIBLE ? panel : null);
        } finally {
            System.setProperty("http.proxyPort", port);
            client.connectionPool().evictAll();
        }
        // once it can, retry loads the categories
        panel.findViewById(R.id.retryBtn).performClick();
        waitFor(() -> panel.findViewById(R.id.retryBtn).getVisibility() == View.GONE
                && ((androidx.viewpager.widget.ViewPager) panel.findViewById(R.id.viewPager)).getAdapter().getCount() > 1 ? panel : null);
    }

    /** A page (category) of a material panel. */
    private static Fragment page(Fragment panel, int position) throws Exception {
        return waitFor(() -> {
            Fragment page = panel.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
            return page == null || page.getView() == null ? null : page;
        });
    }

    /** Taps the item of that id in a material page once it is listed. */
    private static void tap(Fragment page, String id) throws Exception {
        RecyclerView list = page.requireView().findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        int position = waitFor(() -> {
            List<?> items = adapter.getData();
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                String itemId = item instanceof BgItem ? ((BgItem) item).getId() : ((StickerItem) item).getId();
                if (id.equals(itemId)) {
                    return i;
                }
            }
            return null;
        });
        waitFor(() -> list.findViewHolderForAdapterPosition(position)).itemView.performClick();
    }

    /** Where the editor keeps a picture of the stand-in once downloaded. */
    private static String cached(String path) {
        return DeBitmapLoader.INSTANCE.getCacheFile(server.url(path)).getAbsolutePath();
    }

    /** What the editor page keeps of its work (as when the screen is rebuilt). */
    private static Bundle kept(Fragment editFragment) {
        Bundle state = new Bundle();
        editFragment.onSaveInstanceState(state);
        return state;
    }

    /** The pictures of the canvas layers of that kind. */
    private static List<String> layerPaths(Bundle kept, String kind) {
        List<String> paths = new ArrayList<>();
        for (Bundle layer : kept.<Bundle>getParcelableArrayList("davinci_view_layers")) {
            if (kind.equals(layer.getString("kind"))) {
                paths.add(layer.getString("path"));
            }
        }
        return paths;
    }

    /**
     * The segment step: the picker's choice comes back to the segment page, which cuts it out (the Venus stand-in's
     * empty mask) and hands the cut-out to the editor, whose tabs then show. Gives the tabs.
     */
    private static View cutOut(DavinciEditorActivity editor) throws Exception {
        ShadowActivity editorShadow = shadowOf(editor);
        editor.findViewById(R.id.replaceSegmentBtn).performClick();
        Intent pickerIntent = waitFor(() -> startedOf(editorShadow, ResourceSelectorActivity.class));
        ResourceSelectorActivity picker = Robolectric.buildActivity(ResourceSelectorActivity.class, pickerIntent).setup().get();
        ArrayList<LocalResource> chosen = new ArrayList<>();
        chosen.add(LocalResource.createImageTypeLocalResource(picture()));
        picker.onSelected(chosen);
        editorShadow.receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        View tabs = editor.findViewById(R.id.segmentTabLayout);
        return waitFor(() -> tabs.getVisibility() == View.VISIBLE ? tabs : null);
    }

    /** Taps the home tab's entry: the editor's intent, once the models are there. */
    private static Intent clickCutOutEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PrefUtil.putBoolean("privacy_portal_showed", true);
        BiMainActivity main = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        idle();
        main.findViewById(com.duowan.bi.R.id.tool_func_davinci_edit).performClick();
        return waitFor(() -> startedOf(shadowOf(main), DavinciEditorActivity.class));
    }

    /** The editor as the home tab's entry opens it, after its first-run guide. */
    private static DavinciEditorActivity openEditorFromHome() throws Exception {
        Intent editorIntent = clickCutOutEntry();
        DavinciEditorActivity editor = Robolectric.buildActivity(DavinciEditorActivity.class, editorIntent).setup().get();
        waitFor(() -> startedOf(shadowOf(editor), DavinciGuideActivity.class));
        return editor;
    }

    /** A small picture in the app's cache, as the phone's gallery would hold it. */
    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "portrait.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The next started activity when it is of that class (others started meanwhile are passed over). */
    private static Intent startedOf(ShadowActivity shadow, Class<? extends Activity> type) {
        Intent next;
        while ((next = shadow.getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and lets background work go on) until the value is there. */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
