package com.duowan.bi.doutu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.floatwindow.adapter.FloatWinNameEmojiAdapter;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Name stickers: the templates fill from the server, a name made shows as the first name and goes on the stickers, a tapped sticker opens. */
@RunWith(RobolectricTestRunner.class)
public class DoutuNameMixActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void aNameGoesOnTheTemplates() throws Exception {
        // As MoreEntryActivity starts it.
        DoutuNameMixActivity activity = Robolectric.buildActivity(DoutuNameMixActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoutuNameMixActivity.class)).setup().get();
        RecyclerView grid = activity.findViewById(R.id.fw_brv);
        FloatWinNameEmojiAdapter adapter = (FloatWinNameEmojiAdapter) grid.getAdapter();
        DouTuMainFragmentTest.waitFor(() -> adapter.getData().size() == 4);

        ((EditText) activity.findViewById(R.id.name_input_et)).setText("小王");
        activity.findViewById(R.id.btn_create).performClick();
        ViewGroup names = activity.findViewById(R.id.name_layot);
        assertTrue(CommunityMainFragmentTest.hasText(names.getChildAt(0), "小王"));
        assertTrue(adapter.hasUserName());

        // The grid lays out its stickers and makes each with the name; a tapped one opens in the popup.
        shadowOf(Looper.getMainLooper()).idle();
        DouTuMainFragmentTest.waitFor(() -> !TextUtils.isEmpty(adapter.getItem(0).mDouTuHotImg.localPath));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        DouTuMainFragmentTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertTrue(new File(adapter.getItem(0).mDouTuHotImg.localPath).length() > 0);
    }
}
