/*
 * Opens ToolMainSearchActivity as the home tab's search would, against StubServer, and checks two
 * flows. In one, a hot word loaded from the server is tapped and the results are read from the
 * result list's adapter. In the other, two words are searched and the recent-words panel is
 * brought back by emptying the keyword box. Its clear button is then tried with the dialog's
 * negative and positive buttons, checking both the views and the history stored by
 * SearchHistoryUtil.
 */
package com.duowan.bi.biz.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.PhoneScreen;
import com.duowan.bi.R;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.utils.SearchHistoryUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The home tab's search: its hot words come from the server, and a word finds the materials that hold it. */
@RunWith(RobolectricTestRunner.class)
public class ToolMainSearchActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** The search screen, opened as the home tab's search opens it. */
    private static ToolMainSearchActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ToolMainSearchActivity.start(host, null, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ToolMainSearchActivity.class, intent).setup().get();
    }

    @Test
    public void aHotWordFindsItsMaterials() throws Exception {
        ToolMainSearchActivity activity = open();

        ViewGroup hot = activity.findViewById(R.id.hot_auto_next_line_layout);
        // The seed has 3 hot words, and they arrive after the page opens, hence the wait.
        NewToolMainFragmentTest.waitFor(() -> hot.getChildCount() == 3);
        TextView first = (TextView) hot.getChildAt(0);
        assertEquals("举牌", first.getText().toString());

        first.performClick();
        RecyclerView results = activity.findViewById(R.id.search_brv);
        @SuppressWarnings("unchecked")
        BaseQuickAdapter<MaterialItem, ?> adapter = (BaseQuickAdapter<MaterialItem, ?>) results.getAdapter();
        NewToolMainFragmentTest.waitFor(() -> !adapter.getData().isEmpty());
        List<String> names = new ArrayList<>();
        for (MaterialItem item : adapter.getData()) {
            names.add(item.bi_name);
        }
        // Exactly the 2 materials whose names hold the tapped word come back; the list is printed
        // if the check fails.
        assertTrue(names.toString(), names.contains("举牌小人") && names.contains("会员专享举牌"));
        assertEquals(2, names.size());
    }

    /**
     * A 360x640 dp screen at xxhdpi gives the layout a phone-sized window, which
     * PhoneScreen.assertInsideWindow checks the clear button lies within.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void recentWordsAreClearedOnlyWhenConfirmed() throws Exception {
        ToolMainSearchActivity activity = open();
        EditText keyword = activity.findViewById(R.id.keyword_et);
        View panel = activity.findViewById(R.id.text_layout);
        for (String word : new String[] {"举牌", "小人"}) {
            keyword.setText("");
            keyword.setText(word);
            // The title bar's right text runs the search, and waiting for text_layout to go GONE
            // marks each search as done before the next word.
            activity.findViewById(R.id.bi_titlebar_right_tv).performClick();
            NewToolMainFragmentTest.waitFor(() -> panel.getVisibility() == View.GONE);
        }
        keyword.setText("");
        ViewGroup recent = activity.findViewById(R.id.kw_auto_next_line_layout);
        // Emptying the box brings the recent words back with both searched words shown, and idling
        // settles the layout before the button's position is checked.
        NewToolMainFragmentTest.waitFor(() -> recent.getChildCount() == 2 && recent.isShown());
        shadowOf(Looper.getMainLooper()).idle();
        View clear = activity.findViewById(R.id.btn_del_recent_kw);
        PhoneScreen.assertInsideWindow(clear);

        clear.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, recent.getChildCount());
        // The negative button keeps both words, stored newest first under key "0".
        assertEquals(Arrays.asList("小人", "举牌"), SearchHistoryUtil.getKeywords("0"));

        clear.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The positive button empties both the panel and the stored history.
        assertEquals(0, recent.getChildCount());
        assertTrue(SearchHistoryUtil.getKeywords("0").isEmpty());
    }
}
