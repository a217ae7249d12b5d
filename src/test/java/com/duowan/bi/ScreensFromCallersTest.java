/*
 * Starts each listed screen through the call its callers use, on a bare host activity, then builds
 * that screen from the recorded intent and checks it did not finish itself. Each row pairs a
 * display name, used only for the test's name, with a call that takes the host and the path of a
 * small PNG written for the run. Rows that need no image ignore the path.
 */
package com.duowan.bi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.duowan.bi.biz.discovery.TopicUserRankListActivity;
import com.duowan.bi.biz.miximage.MixImageEditActivity;
import com.duowan.bi.biz.user.UserProfileActivity;
import com.duowan.bi.common.ImageViewerActivity;
import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.doutu.DoutuLocalEditActivity;
import com.duowan.bi.me.LocalEditedImgPreviewActivity;
import com.duowan.bi.me.bean.Img;
import com.duowan.bi.utils.ImageViewerLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.function.BiConsumer;

/**
 * Screens that need their callers' extras (a plain intent closes them by the code's own check) stay open when
 * started the way their callers start them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensFromCallersTest {

    @Parameters(name = "{0}")
    public static Collection<Object[]> callers() {
        // Each row is a name and a starter; adding a screen means one more row whose lambda makes
        // the host start it, taking any image from the path argument.
        return Arrays.asList(new Object[][]{
                {"DoutuLocalEditActivity", (BiConsumer<Activity, String>) DoutuLocalEditActivity::start},
                {"MixImageEditActivity", (BiConsumer<Activity, String>) MixImageEditActivity::start},
                {"DouTuEditActivity", (BiConsumer<Activity, String>) (c, png) -> ImageViewerLauncher.toImageEdit(c, null, "1")},
                {"EmoticonDetailActivity", (BiConsumer<Activity, String>) (c, png) -> ImageViewerLauncher.openEmoticonDetail(c, null, "1", false)},
                {"UserProfileActivity", (BiConsumer<Activity, String>) (c, png) -> UserProfileActivity.launch(c, 1L, null, -2, "test", null)},
                {"TopicUserRankListActivity", (BiConsumer<Activity, String>) (c, png) -> TopicUserRankListActivity.start(c, 1)},
                {"ImageViewerActivity", (BiConsumer<Activity, String>) (c, png) ->
                        ImageViewerActivity.launch(c, ImageBean.createImageBeans(Collections.singletonList(png), "a", 0), 0, 0, null)},
                {"LocalEditedImgPreviewActivity", (BiConsumer<Activity, String>) (c, png) ->
                        LocalEditedImgPreviewActivity.start(c, new ArrayList<>(Collections.singletonList(new Img(png, "a.png", 1L))), 0)},
        });
    }

    private final BiConsumer<Activity, String> caller;

    /**
     * The name is dropped here; the runner passes it only so {0} can label each run.
     */
    public ScreensFromCallersTest(String name, BiConsumer<Activity, String> caller) {
        this.caller = caller;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void opensWithItsCallersExtras() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An 8x8 ARGB PNG in the app's cache directory gives the image screens a real file to
        // open.
        File png = new File(app.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        caller.accept(host, png.getAbsolutePath());
        // The host's shadow records the start instead of launching it; a null here means the row's
        // call started nothing.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);

        // The class comes from the intent's component, so each row builds the screen its starter
        // really targets, with the starter's extras.
        Activity screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Idling lets any finish posted during the screen's start-up run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
    }
}
