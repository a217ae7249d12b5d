/*
 * Robolectric tests for the store's category and search pages, each launched from a bare
 * FragmentActivity host and then rebuilt from the intent that host recorded. Each test reads the
 * page fragment's RecyclerView adapter to check what StubServer returned. Loading is asynchronous,
 * so waitFor alternates between advancing the main looper and short real sleeps until a condition
 * holds. The layout helper gives views a fixed size so rows are bound and touches land. The
 * package-private helpers idle, layout and waitFor are also imported by MusicUploadActivityTest.
 */
package com.bi.musicstore.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.musicstore.R;
import com.bi.musicstore.music.MusicCategory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** The older store pages: a category's tracks paged from the stand-in, and search by keyword. */
@RunWith(RobolectricTestRunner.class)
public class MusicStoreOlderPagesTest {

    /**
     * Runs once before any test, so every test in the class reads from the same running
     * StubServer.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void categoryPageListsAndPagesOn() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicStoreCategoryActivity.start(host, 9, "music_from_record", 15, new MusicCategory(1, "热门", null));
        // The page is started for a result, so its intent sits in the for-result queue rather than
        // the plain started-activity queue.
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        MusicStoreCategoryActivity page = Robolectric.buildActivity(MusicStoreCategoryActivity.class, open).setup().get();
        View type = page.getSupportFragmentManager().findFragmentByTag(MusicStoreTypeFragment.TAG).getView();
        MusicStoreInfoNewAdapter tracks = (MusicStoreInfoNewAdapter) ((RecyclerView) type.findViewById(R.id.recycler_view)).getAdapter();
        // The first load is asynchronous; five is the size of the first page the server gives for
        // this category.
        waitFor(() -> tracks.getItemCount() == 5);
        assertEquals("热门", ((TextView) type.findViewById(R.id.titlebar_center)).getText().toString());
        assertEquals("Summer Breeze", tracks.getMusicList().get(0).name);

        // the refresh ends, then a drag upwards at the end of the list
        idle(1000);
        // Until it is measured and laid out, the RecyclerView binds no rows, so the scroll and the
        // drag below would have nothing to act on.
        layout(type);
        RecyclerView rows = type.findViewById(R.id.recycler_view);
        // Scrolling to the last row puts the list at its end, which is where an upward drag loads
        // more instead of scrolling.
        rows.scrollToPosition(tracks.getItemCount() - 1);
        layout(type);
        pullUp(type.findViewById(R.id.smart_refresh_layout));
        // The next page appends one track, so the count goes from 5 to 6 and the new track sits at
        // index 5.
        waitFor(() -> tracks.getItemCount() == 6);
        assertEquals("Slow Rain", tracks.getMusicList().get(5).name);
    }

    @Test
    public void chosenTrackIsDownloadedClippedAndReturned() {
        // the recorder's store sets the launch option that asks for a real clip
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.bi.minivideo.launcher.ActivityLauncher.openMusicStore(host, 5, 15, "music_from_record");
        MusicStoreCategoryActivity.start(host, 9, "music_from_record", 15, new MusicCategory(3, "抒情", null));
        Intent open = null;
        // openMusicStore also starts an activity, so the queue holds more than one intent; the
        // loop drains it and keeps the last category-page intent.
        for (Intent next; (next = shadowOf(host).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(MusicStoreCategoryActivity.class.getName())) {
                open = next;
            }
        }
        MusicStoreCategoryActivity page = Robolectric.buildActivity(MusicStoreCategoryActivity.class, open).setup().get();
        View type = page.getSupportFragmentManager().findFragmentByTag(MusicStoreTypeFragment.TAG).getView();
        RecyclerView rows = type.findViewById(R.id.recycler_view);
        MusicStoreInfoNewAdapter tracks = (MusicStoreInfoNewAdapter) rows.getAdapter();
        waitFor(() -> tracks.getItemCount() == 1);
        idle(1000);
        layout(type);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.musicAction).performClick();
        // Downloading and clipping run in the background; the page finishes itself only after it
        // has set its result, so finishing is the signal to check it.
        waitFor(page::isFinishing);

        assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).getResultCode());
        com.bi.minivideo.main.music.ui.MusicInfo2 chosen = shadowOf(page).getResultIntent().getParcelableExtra("music_info");
        assertEquals(108L, chosen.id);
        assertTrue(new java.io.File(chosen.musiClipPath).isFile());
    }

    @Test
    public void searchPageFindsByKeyword() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicStoreSearchActivity.start(host, 10, "music_from_record", 15);
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        MusicStoreSearchActivity page = Robolectric.buildActivity(MusicStoreSearchActivity.class, open).setup().get();
        Fragment search = page.getSupportFragmentManager().findFragmentByTag("MusicStoreSearchFragment");
        View root = search.getView();
        MusicStoreInfoNewAdapter found = (MusicStoreInfoNewAdapter) ((RecyclerView) root.findViewById(R.id.MusicSearchList)).getAdapter();

        // an empty keyword asks nothing
        root.findViewById(R.id.search_back_img).performClick();
        // There is nothing to wait for here, so a fixed 300 ms of looper time is run before
        // checking that the list is still empty.
        idle(300);
        assertEquals(0, found.getItemCount());

        ((EditText) root.findViewById(R.id.search_input)).setText("rui");
        // With a keyword in the field, the same tap does send a search, and the two matches come
        // back with City Lights first.
        root.findViewById(R.id.search_back_img).performClick();
        waitFor(() -> found.getItemCount() == 2);
        assertEquals("City Lights", found.getMusicList().get(0).name);
    }

    /** A drag upwards at the end of the list: load more. */
    static void pullUp(View layout) {
        // All three events share t as their down time, so they form one gesture: a 600 px upward
        // drag, from y 1000 to 400, over 100 ms.
        long t = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 500, 1000, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 500, 400, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 500, 400, 0));
    }

    static void layout(View rows) {
        // EXACTLY specs force a 1080x1920 size whatever the view asks for, so positions and touch
        // coordinates are predictable.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void waitFor(BooleanSupplier done) {
        // The deadline is 20 s of wall-clock time, not looper time, because results come from real
        // background threads.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs 50 ms of looper time, then sleeps 20 ms for real, so background work
            // can post to the main thread.
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
