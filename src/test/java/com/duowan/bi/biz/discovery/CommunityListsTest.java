/*
 * Opens two community people lists the way the app does and reads the names from their
 * BaseQuickAdapter data once the server has answered. For moment 303, FavorPeopleListActivity must
 * list exactly two likers in a fixed order, and a tap on the first row must start a profile intent
 * for user 10004. For topic 1, CommunityTopicActivity must show its rank header. Tapping that
 * header must start TopicUserRankListActivity, whose list must include the four users who posted
 * in the topic.
 */
package com.duowan.bi.biz.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.bean.FromType;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.wup.ZB.Favor;
import com.duowan.bi.wup.ZB.UserSort;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The community's people lists: who liked a moment, and a topic's ranking opened from its header. */
@RunWith(RobolectricTestRunner.class)
public class CommunityListsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void whoLikedAMomentIsListed() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // As a moment's detail opens it from its likes row (moment 303: liked by 斗图王 and 摸鱼达人).
        FavorPeopleListActivity.start(caller, 303);
        // Building the activity from the intent the caller recorded gives the page the same extras
        // that start() put in.
        FavorPeopleListActivity page = Robolectric.buildActivity(FavorPeopleListActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // getAdapter() returns the raw RecyclerView adapter type, so the cast to the typed
        // BaseQuickAdapter is unchecked and its warning is suppressed.
        @SuppressWarnings("unchecked")
        BaseQuickAdapter<Favor, ?> adapter = (BaseQuickAdapter<Favor, ?>) list.getAdapter();
        // The test waits for exactly two entries, the likers moment 303 has. The order asserted
        // next, 摸鱼达人 before 斗图王, is the order the adapter holds them in.
        DouTuMainFragmentTest.waitFor(() -> adapter.getData().size() == 2);
        List<String> names = new ArrayList<>();
        for (Favor favor : adapter.getData()) {
            names.add(favor.sNickname);
        }
        assertEquals(List.of("摸鱼达人", "斗图王"), names);

        // A tap on a liker opens that user's profile.
        DouTuMainFragmentTest.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(page).getNextStartedActivity();
        // The liker's id travels under user_id. The default of 0 applies when the extra is absent,
        // and it would fail the comparison with 10004.
        assertEquals(10004L, profile.getLongExtra("user_id", 0));
    }

    @Test
    public void aTopicsRankingOpensFromItsHeader() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImageViewerLauncher.openTopic(caller, 1, "每日斗图", FromType.NULL);
        CommunityTopicActivity topic = Robolectric.buildActivity(CommunityTopicActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        View rank = topic.findViewById(R.id.rank_layout);
        // The header is clicked only after it has become visible.
        DouTuMainFragmentTest.waitFor(() -> rank.getVisibility() == View.VISIBLE);
        rank.performClick();
        Intent intent = shadowOf(topic).getNextStartedActivity();
        // Only the target class is checked here. The same intent then builds the ranking page, so
        // the page receives the topic's extras.
        assertEquals(TopicUserRankListActivity.class.getName(), intent.getComponent().getClassName());

        TopicUserRankListActivity page = Robolectric.buildActivity(TopicUserRankListActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.user_list_brv);
        @SuppressWarnings("unchecked")
        BaseQuickAdapter<UserSort, ?> adapter = (BaseQuickAdapter<UserSort, ?>) list.getAdapter();
        DouTuMainFragmentTest.waitFor(() -> !adapter.getData().isEmpty());
        List<String> names = new ArrayList<>();
        for (UserSort user : adapter.getData()) {
            names.add(user.sNickname);
        }
        // The users who posted in the topic.
        assertTrue(names.toString(), names.containsAll(List.of("斗图王", "猫奴小七", "表情包搬运工", "摸鱼达人")));
    }
}
