/*
 * Opens GifImageViewerActivity through LoginChecker.openGifViewer from a plain host activity, for
 * a GIF URL served by StubServer. A long press on the GIF view must end with the "已保存到相册" toast.
 */
package com.duowan.bi.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.duowan.bi.R;
import com.duowan.bi.utils.LoginChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The GIF viewer, opened as a draft's detail opens its GIF: a long press saves the GIF to the album. */
@RunWith(RobolectricTestRunner.class)
public class GifImageViewerActivityTest {

    @Test
    public void aLongPressSavesARemoteGif() throws Exception {
        String url = StubServer.start().url("/files/draft-anim.gif");
        // The GIF at this URL is put into the image cache before the viewer opens.
        MaterialEditResultActivityTest.imageCached(url);
        Activity draft = Robolectric.buildActivity(Activity.class).setup().get();
        LoginChecker.openGifViewer(draft, url);
        GifImageViewerActivity viewer = Robolectric.buildActivity(GifImageViewerActivity.class,
                shadowOf(draft).getNextStartedActivity()).setup().get();

        viewer.findViewById(R.id.gif_sdv).performLongClick();
        // Waits for any toast at all, then checks its text, so a different toast fails the test
        // with its own text shown.
        MaterialEditFragmentTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
    }
}
