/*
 * Starts BiMainActivity against StubServer and checks the home tab as it loads. startMain marks
 * the privacy portal as shown, builds the activity and idles the main looper, and each test then
 * polls with waitFor because the loads finish later. The tests read the feed through the material
 * list's adapter data and find views by walking the view tree: findPager for the banner's
 * ViewPager and findCellOf for the clickable cell around a title. The cases cover paging past the
 * first page, a failed first load with its retry, pulling down after the last page, and closing
 * the family entrance.
 */
package com.duowan.bi.biz.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.bi.entity.MainCategory;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.tool.MainBannerAdapter;
import com.duowan.bi.tool.MaterialEditActivity;
import com.dralavo.commonutil.util.PrefUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The home tab: its head and its material feed come from the server stand-in's seed; a failed load offers a retry. */
@RunWith(RobolectricTestRunner.class)
public class NewToolMainFragmentTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private static BiMainActivity startMain() {
        PrefUtil.putBoolean("privacy_portal_showed", true);
        BiMainActivity activity = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Package-private so the search test reuses it; up to 800 rounds of a 25 ms sleep and 20 ms of
     * looper time, at least 20 s of real time, before the assertion fails.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private static List<MaterialItem> materials(RecyclerView list) {
        // The cast assumes the list's adapter is a BaseQuickAdapter of MaterialItem; the lambdas
        // call this each round, so they see the data as it grows.
        return ((BaseQuickAdapter<MaterialItem, ?>) list.getAdapter()).getData();
    }

    @Test
    public void homeFeedShowsTheSeededHeadAndMaterialsPageByPage() throws Exception {
        BiMainActivity activity = startMain();
        RecyclerView list = activity.findViewById(R.id.tool_main_brv);
        // The first page holds 6 items and leaves out the member-only one, which only shows up
        // once the next page has loaded.
        waitFor(() -> materials(list).size() == 6);
        assertEquals("举牌小人", materials(list).get(0).bi_name);
        assertFalse(names(materials(list)).contains("会员专享举牌"));

        RecyclerView categories = activity.findViewById(R.id.material_category_rv);
        waitFor(() -> categories.getAdapter().getItemCount() == 3);
        @SuppressWarnings("unchecked")
        List<MainCategory> cates = ((BaseQuickAdapter<MainCategory, ?>) categories.getAdapter()).getData();
        assertEquals("热门", cates.get(0).name);
        // The ViewPager sits somewhere inside banner_layout, so findPager searches for it; the
        // seed gives 2 banners by the adapter's real count.
        ViewPager banner = findPager(activity.findViewById(R.id.banner_layout));
        assertEquals(2, ((MainBannerAdapter) banner.getAdapter()).getRealCount());

        // Scrolling to the end of the list brings the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> materials(list).size() > 6);
        assertTrue(names(materials(list)).contains("会员专享举牌"));
        // The local template of the video editor is offered too.
        assertTrue(names(materials(list)).contains("本地模板·生日祝福"));

        // A material opens its edit page with the item as the list holds it.
        list.scrollToPosition(0);
        // Back at the top, the cell is waited for because RecyclerView may not have laid it out
        // again by the time scrollToPosition returns.
        waitFor(() -> findCellOf(list, "举牌小人") != null);
        View cell = findCellOf(list, "举牌小人");
        assertNotNull(cell);
        cell.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaterialEditActivity.class.getName(), opened.getComponent().getClassName());
        // The item travels as a Serializable extra under bi_item_detail, and its bi_id ties it
        // back to the seeded 举牌小人 entry.
        assertEquals("m-img-1", ((MaterialItem) opened.getSerializableExtra("bi_item_detail")).bi_id);
    }

    @Test
    public void aFailedLoadShowsRetryAndTheRetryFillsTheFeed() throws Exception {
        String address = System.getProperty(ProtoRequest.ADDRESS_PROPERTY);
        // Port 1 on the loopback address makes the first load fail. The real address goes back in
        // finally once the error view shows, so the retry below reaches StubServer.
        System.setProperty(ProtoRequest.ADDRESS_PROPERTY, "127.0.0.1:1");
        BiMainActivity activity;
        try {
            activity = startMain();
            waitFor(() -> activity.findViewById(R.id.error_view) != null);
        } finally {
            System.setProperty(ProtoRequest.ADDRESS_PROPERTY, address);
        }
        TextView retry = activity.findViewById(R.id.error_view);
        assertEquals("加载失败，点击重试", retry.getText().toString());

        retry.performClick();
        RecyclerView list = activity.findViewById(R.id.tool_main_brv);
        waitFor(() -> materials(list).size() == 6);
    }

    @Test
    public void pullingDownAfterTheLastPageReloadsTheFirstPage() throws Exception {
        BiMainActivity activity = startMain();
        RecyclerView list = activity.findViewById(R.id.tool_main_brv);
        waitFor(() -> materials(list).size() == 6);
        // The end of the feed: its pages load as the footer shows, then one more is asked past the last.
        int all = StubServer.start().store().list("materials").size();
        // StubServer.start() is called again only to reach its store, since the feed must grow to
        // every seeded material. Scrolling inside the condition keeps the end of the list in view,
        // so each following page is asked for.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return materials(list).size() == all;
        });
        // One more scroll to the end after the full count asks for the page past the last, and 500
        // ms of looper time lets that request settle.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Scrolling back to the top lets the downward drag pull the refresh header instead of
        // scrolling the list.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();

        PtrFrameLayout ptr = activity.findViewById(R.id.ptr_layout);
        // No header animations: the test's clock does not move while the header scrolls.
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        long t = SystemClock.uptimeMillis();
        // A drag from y=100 down to 900 in 40 moves of 20 px, all stamped with the same time t,
        // pulls the header 800 px.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 900; y += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
        // The refresh must replace the appended pages with the first page of 6 again and stop
        // refreshing.
        waitFor(() -> materials(list).size() == 6 && !ptr.isRefreshing());
        assertEquals("举牌小人", materials(list).get(0).bi_name);
    }

    @Test
    public void closingTheFamilyEntranceHidesItForGood() throws Exception {
        BiMainActivity activity = startMain();
        View entrance = activity.findViewById(R.id.bi_family_layout);
        assertEquals(View.VISIBLE, entrance.getVisibility());

        activity.findViewById(R.id.bi_family_close_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, entrance.getVisibility());

        // A second activity is built from scratch, so the hiding must be stored beyond the first
        // instance; its entrance may not even be in the layout, hence the null check.
        BiMainActivity next = startMain();
        View nextEntrance = next.findViewById(R.id.bi_family_layout);
        assertTrue(nextEntrance == null || nextEntrance.getVisibility() != View.VISIBLE);
    }

    private static List<String> names(List<MaterialItem> items) {
        List<String> names = new ArrayList<>();
        for (MaterialItem item : items) {
            names.add(item.bi_name);
        }
        return names;
    }

    /**
     * Searches depth-first in child order, returning the first ViewPager met, or null when the
     * tree holds none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The clickable cell that shows the title. */
    private static View findCellOf(View view, String title) {
        List<View> cells = new ArrayList<>();
        collectCells(view, title, cells, null);
        return cells.isEmpty() ? null : cells.get(0);
    }

    private static void collectCells(View view, String title, List<View> out, View clickableParent) {
        // The nearest view with a click listener, this view included, is carried down to the
        // children; a matching TextView with none above it is not collected.
        View parent = view.hasOnClickListeners() ? view : clickableParent;
        // contentEquals compares the title with the TextView's CharSequence text, so styled text
        // matches too; matches are collected in tree order and findCellOf keeps the first.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText()) && parent != null) {
            out.add(parent);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCells(((ViewGroup) view).getChildAt(i), title, out, parent);
            }
        }
    }
}
