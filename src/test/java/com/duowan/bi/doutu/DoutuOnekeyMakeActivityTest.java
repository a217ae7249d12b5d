/*
 * Runs the one-key sticker maker against the stub server, reaching it the way the app does: a
 * plain host activity calls the maker's own start method, and the intent its shadow recorded
 * builds the real screen. The test first taps make with the input empty and expects the prompt
 * toast, then types words, taps again and waits for rows to arrive. It checks that the adapter
 * behind the list keeps the typed words as its keyword.
 */
package com.duowan.bi.doutu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import com.duowan.bi.R;
import com.duowan.biger.BiBaseListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** One-key making: the words typed are put on the server's sticker templates; no words, the code's own message. */
@RunWith(RobolectricTestRunner.class)
public class DoutuOnekeyMakeActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void wordsAreMadeIntoStickers() throws Exception {
        // The user lets the app write its stickers to storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity tools = Robolectric.buildActivity(Activity.class).setup().get();
        // As the tools header starts it.
        DoutuOnekeyMakeActivity.start(tools);
        DoutuOnekeyMakeActivity activity = Robolectric.buildActivity(DoutuOnekeyMakeActivity.class,
                shadowOf(tools).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.btn_make).performClick();
        assertEquals("请输入要配的文字", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.onekey_input_et)).setText("下班了");
        activity.findViewById(R.id.btn_make).performClick();
        BiBaseListView list = activity.findViewById(R.id.onekey_make_lv);
        // The list wraps its adapter in a HeaderViewListAdapter, so the count awaited is the
        // wrapped adapter's, which leaves header rows out; the rows come from the server's answer,
        // so the test waits instead of checking at once.
        DouTuMainFragmentTest.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
        OnekeyMakeAdapter adapter = (OnekeyMakeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("下班了", adapter.getKeyword());
    }
}
