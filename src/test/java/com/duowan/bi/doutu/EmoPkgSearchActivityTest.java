package com.duowan.bi.doutu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Searching stickers and packages by a keyword; an empty search is refused with the code's own message; no hits show the no-hit view. */
@RunWith(RobolectricTestRunner.class)
public class EmoPkgSearchActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void aKeywordFindsItsPackages() throws Exception {
        Activity sorts = Robolectric.buildActivity(Activity.class).setup().get();
        // As the sticker categories (DouTuImgSortActivity) start it.
        EmoPkgSearchActivity.start(sorts, null);
        EmoPkgSearchActivity activity = Robolectric.buildActivity(EmoPkgSearchActivity.class,
                shadowOf(sorts).getNextStartedActivity()).setup().get();
        View search = activity.findViewById(R.id.search_iv);
        search.performClick();
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        EditText keyword = activity.findViewById(R.id.keyword_et);
        keyword.setText("打工");
        search.performClick();
        ListView list = activity.findViewById(R.id.blv_emo);
        // The packages found show in the list's header.
        View header = list.getAdapter().getView(0, null, list);
        DouTuMainFragmentTest.waitFor(() -> CommunityMainFragmentTest.hasText(header, "打工人专用")
                && list.getVisibility() == View.VISIBLE);

        // No hits: the no-hit view in place of the list.
        keyword.setText("查无此包");
        search.performClick();
        TextView empty = activity.findViewById(R.id.empty_tv);
        DouTuMainFragmentTest.waitFor(() -> "没有搜索到 查无此包 哦！".contentEquals(empty.getText()));
        assertEquals(View.GONE, list.getVisibility());

        // Packages without stickers: the list shows again, with those packages and no earlier stickers.
        keyword.setText("猫");
        search.performClick();
        DouTuMainFragmentTest.waitFor(() -> CommunityMainFragmentTest.hasText(header, "猫猫日常")
                && list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_rl).getVisibility());
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }
}
