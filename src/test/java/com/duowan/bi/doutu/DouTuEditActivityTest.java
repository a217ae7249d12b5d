package com.duowan.bi.doutu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.utils.ImageViewerLauncher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The sticker editor opened by a sticker set's id (as the preview's edit does without the picture) loads the sticker. */
@RunWith(RobolectricTestRunner.class)
public class DouTuEditActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void theStickerOfTheSetIsLoaded() throws Exception {
        String title = StubServer.start().store().where("doutuImgs", "listid", "502").get(0).get("title").getAsString();
        Activity preview = Robolectric.buildActivity(Activity.class).setup().get();
        ImageViewerLauncher.toImageEdit(preview, null, "502");
        DouTuEditActivity activity = Robolectric.buildActivity(DouTuEditActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup().get();
        // The title bar and the suggested words show the sticker's.
        DouTuMainFragmentTest.waitFor(() -> CommunityMainFragmentTest.hasText(activity.getWindow().getDecorView(), title)
                && !activity.isFinishing());
    }
}
