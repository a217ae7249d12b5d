package com.dralavo.davinci;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dralavo.commonutil.util.PrefUtil;
import com.dralavo.davinci.editor.DavinciEditorActivity;
import com.dralavo.davinci.editor.DavinciGuideActivity;
import com.duowan.bi.BiMainActivity;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Supplier;

import server.StubServer;

/**
 * The cut-out from the home tab's "一键抠像" entry: the segment and head models from the stand-in, the editor with its
 * first-run guide, and the picker of the segment step.
 */
@RunWith(RobolectricTestRunner.class)
public class DavinciCutOutTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void homeEntryLoadsTheModelsAndOpensTheEditorItsGuideAndThePicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PrefUtil.putBoolean("privacy_portal_showed", true);

        BiMainActivity main = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        idle();
        main.findViewById(com.duowan.bi.R.id.tool_func_davinci_edit).performClick();
        // the entry first loads the segment and head models from the stand-in, then opens the editor
        Intent editorIntent = waitFor(() -> startedOf(shadowOf(main), DavinciEditorActivity.class));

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
        for (int i = 0; i < 300; i++) {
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
