/*
 * Checks the sticker category screen and one tag's sticker list against the stub server. The
 * category screen is started from a plain activity, and its header is polled until two category
 * names show. The tag screen is then launched from it for category 1 and tag 502, and the test
 * polls until that screen's list holds four stickers.
 */
package com.duowan.bi.doutu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.biger.BiBaseListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The sticker categories fill from the server; a tag's page lists the stickers of that tag. */
@RunWith(RobolectricTestRunner.class)
public class DouTuImgSortActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void categoriesAndATagsStickers() throws Exception {
        Activity header = Robolectric.buildActivity(Activity.class).setup().get();
        // As the stickers tab's header starts it.
        DouTuImgSortActivity.start(header);
        // The intent that start() queued on the header activity is replayed to build the real
        // screen.
        DouTuImgSortActivity sorts = Robolectric.buildActivity(DouTuImgSortActivity.class,
                shadowOf(header).getNextStartedActivity()).setup().get();
        LinearLayout tabs = sorts.findViewById(R.id.sort_header_ll);
        DouTuMainFragmentTest.waitFor(() -> CommunityMainFragmentTest.hasText(tabs, "人气")
                && CommunityMainFragmentTest.hasText(tabs, "心情"));

        // As a set of a category opens its tag (category 1, tag 502 猫猫).
        DouTuSecondaryActivity.launch(sorts, "1", "502");
        DouTuSecondaryActivity tag = Robolectric.buildActivity(DouTuSecondaryActivity.class,
                shadowOf(sorts).getNextStartedActivity()).setup().get();
        BiBaseListView list = tag.findViewById(R.id.content_lv);
        // The list wraps its adapter in a HeaderViewListAdapter, so the inner adapter is unwrapped
        // to read the loaded stickers.
        HotImgAdapter adapter = (HotImgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // This waits for exactly four items, so both a shorter and a longer list time out.
        DouTuMainFragmentTest.waitFor(() -> adapter.getItems().size() == 4);
        // The first sticker must belong to the requested tag 502.
        assertEquals("502", adapter.getItems().get(0).listid);
    }
}
