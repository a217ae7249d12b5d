/*
 * Tests MaterialMainActivity's tabs, the MaterialPreviewActivity they open and
 * MaterialSearchActivity against the local server. A tab's contents are read through page, which
 * finds the fragment tagged MaterialMainFragment and returns its child MaterialLibListFragment
 * whose cate matches, and through shown, which turns that page's data into sIds. shown gives an
 * empty list while the page or its view does not exist yet, so waitFor can poll before a tab is
 * created. The first test also checks the result the preview hands back; the second checks an
 * empty keyword, a keyword with hits and one with none.
 */
package com.duowan.bi.materiallibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.R;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.materiallibrary.bean.TuKuDetail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The material library's tabbed screen, its preview, and its search by keyword, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MaterialScreensTest {

    @BeforeClass
    public static void startServer() {
        server.StubServer.start();
    }

    private static List<Integer> ids(List<TuKuDetail> pics) {
        List<Integer> ids = new ArrayList<>();
        for (TuKuDetail pic : pics) {
            ids.add(pic.sId);
        }
        return ids;
    }

    /**
     * Returns null until the pager has created the fragment for that category.
     */
    private static MaterialLibListFragment page(MaterialMainActivity activity, String cate) {
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("MaterialMainFragment");
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof MaterialLibListFragment && cate.equals(((MaterialLibListFragment) f).cate)) {
                return (MaterialLibListFragment) f;
            }
        }
        return null;
    }

    private static List<Integer> shown(MaterialMainActivity activity, String cate) {
        MaterialLibListFragment page = page(activity, cate);
        // An empty list, not null, while the page or its view is missing, so the caller's equals
        // check simply stays false.
        return page == null || page.getView() == null ? new ArrayList<>() : ids(page.getDataList());
    }

    @Test
    public void tabsShowTheirPicturesAndATapOpensThePreview() throws Exception {
        // As the online picture picker starts it: to pick a picture to crop.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Started with "ext_image_crop" and request code 7 from a bare host activity, which
        // records the intent the screen is built from.
        MaterialMainActivity.start(host, "ext_image_crop", 7);
        MaterialMainActivity activity = Robolectric.buildActivity(MaterialMainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        DouTuMainFragmentTest.waitFor(() -> shown(activity, "热门").equals(List.of(1, 2, 3)));
        ViewPager pager = activity.findViewById(R.id.content_vp);
        // Three tabs; the first, "热门", shows pictures 1 to 3.
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(1);
        // Switching to the second tab, "表情", loads pictures 4 and 5.
        DouTuMainFragmentTest.waitFor(() -> shown(activity, "表情").equals(List.of(4, 5)));

        // A tap on the second picture of the first tab opens the preview at it.
        pager.setCurrentItem(0);
        // Advances the main looper's clock ten minutes, running every task posted with a delay up
        // to then, before the grid is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        RecyclerView grid = page(activity, "热门").getView().findViewById(R.id.blv_content);
        // Measured and laid out so the cell at position 1 is bound and can be clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MaterialPreviewActivity.class.getName(), intent.getComponent().getClassName());

        MaterialPreviewActivity preview = Robolectric.buildActivity(MaterialPreviewActivity.class, intent).setup().get();
        ViewPager previewPager = preview.findViewById(R.id.vp_preview_pager);
        assertEquals(3, previewPager.getAdapter().getCount());
        // The preview holds the tab's three pictures and opens at position 1, the tapped one.
        assertEquals(1, previewPager.getCurrentItem());
        // With the crop extra, the preview's button reads the clip string.
        assertEquals(preview.getString(R.string.clip), ((TextView) preview.findViewById(R.id.tv_progress)).getText().toString());

        preview.findViewById(R.id.iv_back).performClick();
        // Back returns RESULT_OK with the current picture's position under "index"; the default of
        // -1 would mean the extra is missing.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(1, shadowOf(preview).getResultIntent().getIntExtra("index", -1));
    }

    @Test
    public void searchByKeywordShowsTheFoundPictures() throws Exception {
        MaterialSearchActivity activity = Robolectric.buildActivity(MaterialSearchActivity.class).setup().get();
        TextView keyword = activity.findViewById(R.id.keyword_et);
        View search = activity.findViewById(R.id.search_iv);
        ListView list = activity.findViewById(R.id.blv_content);
        // The list wraps its adapter in a HeaderViewListAdapter, so the test unwraps it to read
        // the search results.
        MaterialListAdapter adapter = (MaterialListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        search.performClick();
        // An empty keyword only shows this toast.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        keyword.setText("表情");
        search.performClick();
        DouTuMainFragmentTest.waitFor(() -> adapter.getCount() > 0);
        // Each adapter item is a list of pictures; the first holds 4 and 5, the pictures found for
        // "表情".
        assertEquals(List.of(4, 5), ids((List<TuKuDetail>) adapter.getItem(0)));

        keyword.setText("没有的词");
        search.performClick();
        TextView empty = activity.findViewById(R.id.empty_tv);
        // A keyword with no hits empties the adapter and shows the empty view, whose text includes
        // the keyword.
        DouTuMainFragmentTest.waitFor(() -> empty.getVisibility() == View.VISIBLE && adapter.getCount() == 0);
        assertEquals("没有搜索到 没有的词 哦！", empty.getText().toString());
    }
}
