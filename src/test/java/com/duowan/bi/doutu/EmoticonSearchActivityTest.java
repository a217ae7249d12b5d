package com.duowan.bi.doutu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.biger.BiBaseListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The stickers tab's search: its hot words show, and a hot word tapped finds its stickers. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonSearchActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void aHotWordFindsItsStickers() throws Exception {
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        // As the stickers tab's search box starts it.
        EmoticonSearchActivity.launch(tab, null);
        EmoticonSearchActivity activity = Robolectric.buildActivity(EmoticonSearchActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        ViewGroup hot = activity.findViewById(R.id.ll_hot_keywords_layout);
        DouTuMainFragmentTest.waitFor(() -> CommunityMainFragmentTest.hasText(hot, "摸鱼"));

        DoutuImgPopupWindowTest.findText(hot, "摸鱼").performClick();
        BiBaseListView list = activity.findViewById(R.id.blv_emo);
        DouTuMainFragmentTest.waitFor(() -> first(list) != null);
        assertEquals("摸鱼", first(list).title);
    }

    private static DouTuHotImg first(BiBaseListView list) {
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return a != null && ((DouTuSearchImgListAdapter) a).getItems().size() > 0
                ? ((DouTuSearchImgListAdapter) a).getItems().get(0) : null;
    }
}
