package com.duowan.bi.doutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.biger.BiBaseListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The stickers tab's search: its hot words show, a hot word tapped finds its stickers; no hits show the no-hit view. */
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
        // A search is done when both of its answers (stickers, packages) are in: the screen then closes its loading.
        // The next search waits for that, else a late answer of this one is counted for the next.
        DouTuMainFragmentTest.waitFor(() -> first(list) != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("摸鱼", first(list).title);

        // No hits: the no-hit view in place of the list.
        EditText keyword = activity.findViewById(R.id.keyword_et);
        keyword.setText("查无此图");
        activity.findViewById(R.id.search_iv).performClick();
        TextView empty = activity.findViewById(R.id.empty_tv);
        DouTuMainFragmentTest.waitFor(() -> "没有搜索到 查无此图 哦！".contentEquals(empty.getText()));
        assertEquals(View.GONE, list.getVisibility());

        // 熊猫头 finds a package and no stickers: the list shows it, and no earlier sticker.
        keyword.setText("熊猫头");
        activity.findViewById(R.id.search_iv).performClick();
        DouTuMainFragmentTest.waitFor(() -> list.getVisibility() == View.VISIBLE
                && CommunityMainFragmentTest.hasText(activity.headerView, "熊猫头合集"));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_rl).getVisibility());
        assertNull(first(list));
    }

    @Test
    public void theHotMaterialEntryOpensTheRanking() throws Exception {
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        EmoticonSearchActivity.launch(tab, null);
        EmoticonSearchActivity activity = Robolectric.buildActivity(EmoticonSearchActivity.class,
                shadowOf(tab).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.tv_to_hot_material).performClick();
        DouTuMainFragmentTest.waitForStart(activity, com.duowan.bi.tool.HotMaterialActivity.class);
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
