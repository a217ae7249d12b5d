/*
 * Drives the main screen's stickers tab against the stub server, and holds the polling helpers the
 * other tests share. Robolectric's main looper only runs when it is pumped, while network answers
 * arrive from other threads. Each wait therefore repeats a cycle of running queued tasks, checking
 * a condition and sleeping, for a bounded number of rounds. The tab tests check that the first
 * page of 12 fills under its banner, that scrolling adds the second page up to 24, and that a
 * second visit served first from the cache does not add the first page twice.
 */
package com.duowan.bi.doutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.biger.BiBaseListView;
import com.dralavo.commonutil.util.PrefUtil;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** The stickers tab: the hot list fills from the server page by page, under its banner. */
@RunWith(RobolectricTestRunner.class)
public class DouTuMainFragmentTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void hotListFillsFromTheServerPageByPage() throws Exception {
        // The preference is set before the activity is built, so startup takes the path for a user
        // who has already seen the privacy portal.
        PrefUtil.putBoolean("privacy_portal_showed", true);
        BiMainActivity activity = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        // Startup tasks are flushed before the tab click so the click lands on a ready screen.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.main_tab_emoticon).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The tab's fragment is added through queued tasks, so tasks run one at a time until the
        // tag resolves; no upper bound here.
        while (activity.getSupportFragmentManager().findFragmentByTag("tab_emoticon") == null) {
            looper.runOneTask();
        }
        View root = activity.getSupportFragmentManager().findFragmentByTag("tab_emoticon").getView();
        BiBaseListView list = root.findViewById(R.id.doutu_img_cell_list);
        HotImgAdapter adapter = (HotImgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Nothing is cached: task by task, the cache's empty answer before the network's shows no failure in the footer.
        TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(1);
        // At most 4000 rounds. Tasks run one by one rather than with idle(), so the footer can be
        // checked between the cache's answer and the network's. When the queue is empty, a 5 ms
        // sleep lets network threads post.
        for (int i = 0; i < 4000 && adapter.getItems().isEmpty(); i++) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            // The footer is checked after every single step, so a failure text that shows only
            // briefly still fails the test.
            assertNotEquals("加载失败，点击重试", footer.getText().toString());
        }

        View header = list.getAdapter().getView(0, null, list);
        // Twelve items is one page; the banner in the header row must also be visible by then.
        waitFor(() -> adapter.getItems().size() >= 12 && header.findViewById(R.id.banner_layout).getVisibility() == View.VISIBLE);
        assertEquals("好的", adapter.getItems().get(0).title);

        // Scrolling to the end asks for the second (last) page.
        scrollToTheEndUntil24(list, adapter);
        // Index 23 is the last item of the second page.
        assertEquals("啊这", adapter.getItems().get(23).title);
    }

    @Test
    public void aSecondVisitShowsTheFirstPageOnceAndThenTheSecond() throws Exception {
        PrefUtil.putBoolean("privacy_portal_showed", true);
        // The first visit keeps the first page; the second has it from the cache, then from the network.
        hotList(Robolectric.buildActivity(BiMainActivity.class).setup().get());
        // The first activity's visit has already filled the cache, so this second visit reads the
        // first page from the cache and then from the network.
        BiBaseListView list = hotList(Robolectric.buildActivity(BiMainActivity.class).setup().get());
        HotImgAdapter adapter = (HotImgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        scrollToTheEndUntil24(list, adapter);
        // Every answer is in: the first page once, the second after it.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Still 24 items means the first page was not appended again after the network answered.
        assertEquals(24, adapter.getItems().size());
        // Index 12 is the first item of the second page, so the pages kept their order.
        assertEquals("稳住", adapter.getItems().get(12).title);
        assertEquals("啊这", adapter.getItems().get(23).title);
    }

    /**
     * Opens the stickers tab on a given main activity and waits until its first page of 12 is in.
     */
    private static BiBaseListView hotList(BiMainActivity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.main_tab_emoticon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BiBaseListView list = activity.getSupportFragmentManager().findFragmentByTag("tab_emoticon").getView()
                .findViewById(R.id.doutu_img_cell_list);
        HotImgAdapter adapter = (HotImgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getItems().size() >= 12);
        return list;
    }

    /** Scrolls the list to its end until both pages (24 items) are shown. */
    private static void scrollToTheEndUntil24(BiBaseListView list, HotImgAdapter adapter) throws InterruptedException {
        waitFor(() -> {
            // Nothing draws in Robolectric, so the list is selected to its last row and then
            // measured and laid out at 720×1280 on every poll. This lets the list reach its end
            // and ask for more.
            list.setSelection(list.getCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            return adapter.getItems().size() == 24;
        });
    }

    /**
     * Runs every task queued on the main looper, then checks the condition on the test thread, and
     * sleeps 25 ms between rounds. After 800 rounds, about 20 s, it throws AssertionError. The
     * condition is checked only after idle(), so it always sees the results of posted tasks.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** Waits until {@code from} starts an activity of {@code type}: the intents that earlier steps left are passed over. */
    public static Intent waitForStart(Activity from, Class<?> type) throws InterruptedException {
        // A one-element array carries the match out of the lambda, which cannot assign a local
        // variable.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes each intent as it is read. Every poll drains all new
            // intents and discards the ones that don't match, and stops at the first match.
            while ((next[0] = shadowOf(from).getNextStartedActivity()) != null) {
                // Intents with no component are skipped rather than dereferenced.
                if (next[0].getComponent() != null && type.getName().equals(next[0].getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        // The returned intent is the matching one; intents started after it are left queued.
        return next[0];
    }
}
