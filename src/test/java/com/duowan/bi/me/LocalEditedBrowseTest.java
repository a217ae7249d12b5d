/*
 * Exercises the saved-materials browser on real files. The first test writes two images into the
 * material cache directory and a video into its parent, then builds LocalEditedBrowseActivity and
 * waits for the image list's adapter. It checks the image and video pages, opens the preview from
 * a grid cell, then selects all and deletes, expecting both the adapter count and the files to go.
 * The second test repeats select-all and delete after a recreate. The helpers create dated files
 * and unwrap the list's grid adapter from any header wrapper.
 */
package com.duowan.bi.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.R;
import com.duowan.bi.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The saved-materials screen over files the app saved: its image and video pages, the preview from a cell, deleting. */
@RunWith(RobolectricTestRunner.class)
public class LocalEditedBrowseTest {

    /**
     * Writes three bytes and sets the modified time, so that the browser's view of each file
     * depends only on the name and time given here. A false return from setLastModified is
     * ignored.
     */
    private static File saved(File dir, String name, long time) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        file.setLastModified(time);
        return file;
    }

    /**
     * A ListView with headers or footers wraps its adapter in HeaderViewListAdapter, so the
     * wrapper is unwrapped before the cast; without headers the adapter is cast directly.
     */
    private static ImgGridAdapter grid(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return (ImgGridAdapter) (adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    @Test
    public void savedFilesBrowsePreviewAndDelete() throws Exception {
        File dir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.MATERIAL);
        File duck = saved(dir, "duck_b.png", 1_700_000_000_000L);
        // goose_a is 60,000 ms newer than duck_b, while its name sorts before it. The assertions
        // below expect duck_b at preview index 1 of 2.
        File goose = saved(dir, "goose_a.png", 1_700_000_060_000L);
        // The video goes into the parent of the material directory, so it is not counted with the
        // images.
        File clip = saved(dir.getParentFile(), "clip.mp4", 1_700_000_000_000L);
        LocalEditedVideoBrowseFragment.launch(null, clip.getPath(), false);

        LocalEditedBrowseActivity browse = Robolectric.buildActivity(LocalEditedBrowseActivity.class, new Intent()).setup().get();
        ListView list = browse.findViewById(R.id.local_edited_img_lv);
        // Waits up to 400 × 50 ms, about 20 seconds, for the image list to get an adapter, because
        // loading happens after setup.
        for (int i = 0; i < 400 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(2, grid(list).getImgCount());
        GridView videos = browse.findViewById(R.id.local_edited_video_gv);
        assertEquals(clip.getPath(), videos.getAdapter().getItem(0));

        // The second child of grid row 1 is clicked. The preview it starts is expected to hold
        // both images and to open on item 1.
        View row = grid(list).getView(1, null, list);
        ((ViewGroup) row).getChildAt(1).performClick();
        Intent toPreview = shadowOf(browse).getNextStartedActivity();
        LocalEditedImgPreviewActivity preview = Robolectric.buildActivity(LocalEditedImgPreviewActivity.class, toPreview).setup().get();
        ViewPager pager = preview.findViewById(R.id.content_vp);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("duck_b.png", pager.getAdapter().getPageTitle(1));

        // Select all is clicked before delete, so the deletion covers both images; the check
        // afterwards covers both the adapter count and the files on disk.
        browse.findViewById(R.id.tv_select_all_btn).performClick();
        browse.findViewById(R.id.tv_delete_selected_btn).performClick();
        assertEquals(0, grid(list).getImgCount());
        assertFalse(duck.exists() || goose.exists());
    }

    /** After the screen is recreated (the phone turned), select all and delete still delete the saved pictures. */
    @Test
    public void deleteAfterRecreateDeletesTheFiles() throws Exception {
        File duck = saved(CommonUtils.getCacheDir(CommonUtils.CacheFileType.MATERIAL), "duck_b.png", 1_700_000_000_000L);
        org.robolectric.android.controller.ActivityController<LocalEditedBrowseActivity> controller =
                Robolectric.buildActivity(LocalEditedBrowseActivity.class, new Intent()).setup();
        // Recreating replaces the activity and its views, so the list and buttons are looked up
        // again through controller.get() before the clicks.
        controller.recreate();
        LocalEditedBrowseActivity browse = controller.get();
        ListView list = browse.findViewById(R.id.local_edited_img_lv);
        for (int i = 0; i < 400 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        browse.findViewById(R.id.tv_select_all_btn).performClick();
        browse.findViewById(R.id.tv_delete_selected_btn).performClick();
        assertFalse(duck.exists());
    }
}
