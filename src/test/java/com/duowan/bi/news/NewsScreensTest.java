/*
 * Builds four news screens from the intents their launchers produce and checks them against
 * StubServer data. waitFor polls a condition up to 400 times, idling the main looper and sleeping
 * 50 ms each round. It returns silently, so the assertion after it reports any failure. adapter
 * unwraps news_lv's header wrapper to NewsListAdapter, and shown lists each item's mContent in
 * order. The feed test also clicks a row's album view to reach NewsAlbumActivity. The detail test
 * checks a news item by id and the URL a news page loads.
 */
package com.duowan.bi.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.entity.NewsListItem;
import com.duowan.bi.view.BiWebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The news feed, an album from a feed row, one news item by id, and a news page, from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {

    @BeforeClass
    public static void startServer() {
        server.StubServer.start();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static NewsListAdapter adapter(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.news_lv)).getAdapter();
        // The cast assumes the list has headers or footers; a plain adapter here would throw
        // ClassCastException.
        return (NewsListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }

    private static List<String> shown(Activity activity) {
        List<String> texts = new ArrayList<>();
        // The adapter is looked up again on every pass, so the count and items always come from
        // the list's current adapter.
        for (int i = 0; i < adapter(activity).getCount(); i++) {
            texts.add(((NewsListItem) adapter(activity).getItem(i)).mContent);
        }
        return texts;
    }

    @Test
    public void feedRowOpensItsAlbum() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsMainActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        NewsMainActivity main = Robolectric.buildActivity(NewsMainActivity.class, intent).setup().get();
        // Waiting for at least 3 items and then asserting an exact list means that any extra feed
        // item fails the test.
        waitFor(() -> shown(main).size() >= 3);
        assertEquals(List.of("狗狗学会了握手", "一只鹅的一天", "猫咪也会打工"), shown(main));

        ListView list = main.findViewById(R.id.news_lv);
        // Row 0 is built straight from the adapter rather than taken from the laid-out list, and
        // its album view is clicked.
        View row = adapter(main).getView(0, null, list);
        row.findViewById(R.id.news_album_bg_view).performClick();
        Intent toAlbum = shadowOf(main).getNextStartedActivity();
        NewsAlbumActivity album = Robolectric.buildActivity(NewsAlbumActivity.class, toAlbum).setup().get();
        waitFor(() -> shown(album).size() >= 2);
        // The album holds the feed's first and third items, not the second.
        assertEquals(List.of("狗狗学会了握手", "猫咪也会打工"), shown(album));
    }

    @Test
    public void itemDetailAndNewsPage() throws Exception {
        // The id goes in as a long (502L); content_fl gets its children only once the item has
        // loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsItemDetailActivity.class).putExtra("news_id", 502L);
        NewsItemDetailActivity item = Robolectric.buildActivity(NewsItemDetailActivity.class, intent).setup().get();
        ViewGroup content = item.findViewById(R.id.content_fl);
        waitFor(() -> content.getChildCount() > 0);
        assertEquals("一只鹅的一天", ((TextView) content.findViewById(R.id.news_content_tv)).getText().toString());

        String url = server.StubServer.start().url("/news/page.html?newsId=502");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("url", url);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, page).setup().get();
        // Only the URL handed to the web view is checked, not the page it would render.
        assertEquals(url, shadowOf((BiWebView) detail.findViewById(R.id.wv_bi)).getLastLoadedUrl());
    }
}
