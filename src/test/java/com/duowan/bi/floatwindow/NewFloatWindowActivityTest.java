/*
 * Opens the float window's panel as the ball's service does, by calling
 * NewFloatWindowActivity.start on the application and building the activity from the intent that
 * call records, then drives its pages through the view tree under fw_fragment_container. Pages
 * fill from the local StubServer in the background, so each step polls with
 * DouTuMainFragmentTest.waitFor and searches the tree with helpers from other test classes (find,
 * findText, hasText). The controller kept in panelController lets the After hook finish the
 * panel's lifecycle after each test and sign the user out. openPanel opens it on the main tab;
 * faceGrid finds the face stickers' grid wherever it sits in the tree.
 */
package com.duowan.bi.floatwindow;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.doutu.DoutuImgPopupWindowTest;
import com.duowan.bi.floatwindow.adapter.FloatWinDoutuAdapter;
import com.duowan.bi.floatwindow.adapter.FloatWinEmojiAdapter;
import com.duowan.bi.floatwindow.adapter.FloatWinFaceEmojiAdapter;
import com.duowan.bi.floatwindow.adapter.FloatWinRecommendEmoticonPkgAdapter;
import com.duowan.bi.model.UserModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import in.srain.cube.views.ptr.PtrFrameLayout;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The float window's panel, opened as the mini ball opens it over QQ: its main page shows the recommended packages, its tabs the user's packages and the face stickers. */
@RunWith(RobolectricTestRunner.class)
public class NewFloatWindowActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Per-test field, since JUnit makes a new instance for each test; it stays null until a panel
     * is built.
     */
    private ActivityController<NewFloatWindowActivity> panelController;

    @After
    public void closeAndSignOut() {
        // The panel open hides the mini ball; closing it lets the ball show again.
        if (panelController != null) {
            // Runs the rest of the lifecycle in order; destroy alone would skip the pause and stop
            // callbacks.
            panelController.pause().stop().destroy();
        }
        UserModel.clearLogin();
    }

    @Test
    public void thePanelsTabsFillFromTheServer() throws Exception {
        // Signed in, so the mine tab has a user whose own packages it can load.
        CommunityMainFragmentTest.signIn(10004);
        // The ball starts it from its service with FLAG_ACTIVITY_NEW_TASK.
        NewFloatWindowActivity.start(RuntimeEnvironment.getApplication(), FloatWindowManager.APP_QQ);
        // Building from the recorded intent keeps the extras start put in it, such as the APP_QQ
        // target.
        Intent intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        panelController = Robolectric.buildActivity(NewFloatWindowActivity.class, intent).setup();
        NewFloatWindowActivity panel = panelController.get();
        View pages = panel.findViewById(R.id.fw_fragment_container);

        // The main page first: the recommended packages.
        DouTuMainFragmentTest.waitFor(() -> CommunityMainFragmentTest.hasText(pages, "熊猫头合集"));

        // Tapping a recommended package opens its pictures.
        ((View) DoutuImgPopupWindowTest.findText(pages, "熊猫头合集").getParent()).performClick();
        // A picture cell appearing shows the package's pictures page has replaced the recommended
        // list.
        DouTuMainFragmentTest.waitFor(() -> DoutuImgPopupWindowTest.find(pages, R.id.fw_emoji_sdv) != null);
        FloatWinEmojiAdapter grid = (FloatWinEmojiAdapter) ((RecyclerView) DoutuImgPopupWindowTest.find(pages, R.id.fw_brv)).getAdapter();
        // The grid holds the package's four pictures, and the fourth one's full picture URL ends
        // with the server's path for that file.
        assertEquals(4, grid.getData().size());
        assertTrue(grid.getData().get(3).fpic.endsWith("/files/dt104.gif"));

        // 我的: the user's own package.
        panel.findViewById(R.id.fw_tab_mine).performClick();
        DouTuMainFragmentTest.waitFor(() -> CommunityMainFragmentTest.hasText(pages, "打工人专用"));

        // 换脸: its sticker grid lays out its cells.
        panel.findViewById(R.id.fw_tab_face).performClick();
        // Waits until the face grid exists and has laid out at least one cell; faceGrid walks the
        // tree afresh on each call.
        DouTuMainFragmentTest.waitFor(() -> faceGrid(pages) != null && faceGrid(pages).getChildCount() > 0);
    }

    @Test
    public void pullingTheMainPageDownListsEachPackageOnce() throws Exception {
        View pages = openPanel();
        DouTuMainFragmentTest.waitFor(() -> CommunityMainFragmentTest.hasText(pages, "熊猫头合集"));
        FloatWinRecommendEmoticonPkgAdapter grid = (FloatWinRecommendEmoticonPkgAdapter)
                ((RecyclerView) DoutuImgPopupWindowTest.find(pages, R.id.fw_brv)).getAdapter();
        // The package count before the pull, to compare with after the refresh.
        int shown = grid.getData().size();

        PtrFrameLayout ptr = (PtrFrameLayout) DoutuImgPopupWindowTest.find(pages, R.id.ptr_layout);
        // No header animations and no least loading time: the test's clock does not move by itself.
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        // Together with the two durations above, this lets the refresh finish as soon as its data
        // arrives, without the clock having to advance.
        ptr.setLoadingMinTime(0);
        // Pulled from the grid's bottom row (the history strip above keeps its drags to itself).
        int y0 = ptr.getHeight() - 20;
        // Every event uses the same time; the moves go down in 20-pixel steps from y0 + 20 to y0 +
        // 800, 40 moves in all, 800 pixels past the touch-down.
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int y = y0 + 20; y <= y0 + 800; y += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y0 + 800, 0));
        // Refreshing right after the finger lifts shows the pull passed the point that starts a
        // refresh.
        assertTrue(ptr.isRefreshing());
        DouTuMainFragmentTest.waitFor(() -> !ptr.isRefreshing());
        // The same count after the refresh shows the reloaded packages replaced the list instead
        // of being added to it.
        assertEquals(shown, grid.getData().size());
    }

    @Test
    public void theMakePageListsTemplatesForTheTypedWords() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View pages = openPanel();
        // Waits for the make entrance on the main page, then opens the make page and waits for its
        // make button.
        DouTuMainFragmentTest.waitFor(() -> DoutuImgPopupWindowTest.find(pages, R.id.btn_make_entrance) != null);
        DoutuImgPopupWindowTest.find(pages, R.id.btn_make_entrance).performClick();
        DouTuMainFragmentTest.waitFor(() -> DoutuImgPopupWindowTest.find(pages, R.id.btn_make_doutu) != null);

        ((EditText) DoutuImgPopupWindowTest.find(pages, R.id.search_content_input_et)).setText("早上好");
        DoutuImgPopupWindowTest.find(pages, R.id.btn_make_doutu).performClick();
        ListView list = (ListView) DoutuImgPopupWindowTest.find(pages, R.id.fw_doutu_onekey_make_lv);
        // The list wraps its adapter in a HeaderViewListAdapter, so the test unwraps it to reach
        // the page's own FloatWinDoutuAdapter.
        FloatWinDoutuAdapter made = (FloatWinDoutuAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waits until templates for the typed words have been loaded into the adapter.
        DouTuMainFragmentTest.waitFor(() -> !made.getItems().isEmpty());
    }

    private View openPanel() {
        // Same path as the ball takes: start on the application, then build from the recorded
        // intent.
        NewFloatWindowActivity.start(RuntimeEnvironment.getApplication(), FloatWindowManager.APP_QQ);
        panelController = Robolectric.buildActivity(NewFloatWindowActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The panel comes back on the page it was left on: the main tab first.
        panelController.get().findViewById(R.id.fw_tab_main).performClick();
        // The container holding whichever page is showing; tests search inside it.
        return panelController.get().findViewById(R.id.fw_fragment_container);
    }

    /**
     * Depth-first search that returns the first RecyclerView with a FloatWinFaceEmojiAdapter, or
     * null; the loop stops at once for a view that is not a ViewGroup.
     */
    private static RecyclerView faceGrid(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof FloatWinFaceEmojiAdapter) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = faceGrid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
