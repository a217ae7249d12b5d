/*
 * Tests the community tab of BiMainActivity against the StubServer, and provides helpers that
 * other test classes call. signIn stores a phone login in UserModel, and openCommunity starts the
 * main activity with the privacy prompt marked as shown and taps the discover tab. page switches
 * the tab's ViewPager and finds the child fragment for that position, moments reads a page's
 * moment texts, and hasText searches a view tree. Each test opens the tab or a page and polls with
 * DouTuMainFragmentTest.waitFor until server data appears. @After clears the login.
 */
package com.duowan.bi.biz.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.adapter.ExtendedMomentAdapter;
import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.biz.user.UserProfileActivity;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserId;
import com.duowan.bi.wup.ZB.UserProfile;
import com.dralavo.commonutil.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The community tab: the recommended and discovery pages fill from the server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityMainFragmentTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Signs in as the seed's user (with a phone) the way the app keeps a sign-in. */
    public static void signIn(long uid) {
        // The nickname is fixed here; the two-argument form picks another.
        signIn(uid, "摸鱼达人");
    }

    public static void signIn(long uid, String nickname) {
        // Builds only what the app reads from a login, namely uid, nickname and phone number, and
        // saves it as a PHONE login.
        UserProfile profile = new UserProfile();
        profile.tId = new UserId();
        profile.tId.lUid = uid;
        profile.tBase = new UserBase();
        profile.tBase.sNickname = nickname;
        profile.tBase.sPhone = "13800000000";
        // saveLogin must come before the token line, because the token is written onto the profile
        // that UserModel.getUserProfile() returns once the login is saved.
        UserModel.saveLogin(profile, UserModel.LoginType.PHONE);
        // The sign-in stand-in knows no account, so it gives no token; the app's own sign-in would have one.
        UserModel.getUserProfile().tId.sAccessToken = "token";
    }

    @After
    public void signOut() {
        UserModel.clearLogin();
    }

    static BiMainActivity openCommunity() {
        // The preference is set before the activity is built, so start-up already finds the
        // privacy prompt marked as shown.
        PrefUtil.putBoolean("privacy_portal_showed", true);
        BiMainActivity activity = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        // Idling after setup and again after the tab click lets posted work and fragment
        // transactions run, so the tab_discover fragment exists when callers look it up.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.main_tab_discover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns an empty list while the adapter is not yet an ExtendedMomentAdapter, so waitFor
     * callers simply keep polling. Feed items that lack a comment or a moment add no text.
     */
    static List<String> moments(View page) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        if (list.getAdapter() instanceof ExtendedMomentAdapter) {
            for (FeedItem item : ((ExtendedMomentAdapter) list.getAdapter()).getData()) {
                if (item.getComment() != null && item.getComment().tMoment != null) {
                    texts.add(item.getComment().tMoment.sContent);
                }
            }
        }
        return texts;
    }

    @Test
    public void recommendedAndDiscoveryPagesFillFromTheServer() throws Exception {
        signIn(10004);
        BiMainActivity activity = openCommunity();
        // The community fragment is found by its tag. Its ViewPager holds 推荐, 发现 and 关注 at
        // positions 0, 1 and 2.
        Fragment community = activity.getSupportFragmentManager().findFragmentByTag("tab_discover");
        ViewPager pager = community.getView().findViewById(R.id.content_viewpager);

        // 推荐: every moment, newest first, ten a page.
        View recommended = page(community, pager, 0);
        // Ten or more moments means the first page has filled; the seeded text then shows that the
        // page came from the server.
        DouTuMainFragmentTest.waitFor(() -> moments(recommended).size() >= 10);
        assertTrue(moments(recommended).contains("有没有同款表情"));

        // 发现: the recommended users (most moments first) and the topics.
        View discovery = page(community, pager, 1);
        // The discovery page passes once a recommended user's name and a topic's title both appear
        // anywhere in its view tree.
        DouTuMainFragmentTest.waitFor(() -> hasText(discovery, "斗图王") && hasText(discovery, "每日斗图"));
    }

    @Test
    public void followingPageShowsTheMomentsOfFollowedUsers() throws Exception {
        signIn(10004);
        BiMainActivity activity = openCommunity();
        Fragment community = activity.getSupportFragmentManager().findFragmentByTag("tab_discover");
        ViewPager pager = community.getView().findViewById(R.id.content_viewpager);

        // 关注: 10004 follows 10001 and 10003.
        View following = page(community, pager, 2);
        // Moments by 10001 and 10003 must show, while 我家猫又在拆家 must not, since the test expects its
        // author to be outside 10004's follows.
        DouTuMainFragmentTest.waitFor(() -> moments(following).contains("今天的斗图素材"));
        assertTrue(moments(following).contains("周一综合症"));
        assertTrue(!moments(following).contains("我家猫又在拆家"));
    }

    @Test
    public void aUserFollowedOnTheirProfileShowsInTheFollowingPage() throws Exception {
        signIn(10002);
        UserProfileActivity profile = profile(10003);
        TextView relation = profile.findViewById(R.id.relation_text_tv);
        // The follow tap counts as done once the relation text reads 已关注.
        profile.findViewById(R.id.btn_modify_relation).performClick();
        DouTuMainFragmentTest.waitFor(() -> "已关注".contentEquals(relation.getText()));

        // A fresh main activity is opened after following, so the following page makes its request
        // once the new relation is in place.
        Fragment community = openCommunity().getSupportFragmentManager().findFragmentByTag("tab_discover");
        View following = page(community, community.getView().findViewById(R.id.content_viewpager), 2);
        DouTuMainFragmentTest.waitFor(() -> moments(following).contains("周一综合症"));
        // Opened again, the profile shows the relation.
        TextView again = profile(10003).findViewById(R.id.relation_text_tv);
        DouTuMainFragmentTest.waitFor(() -> "已关注".contentEquals(again.getText()));
    }

    @Test
    public void aLikeOnMobileDataCountsAndReachesTheServer() throws Exception {
        signIn(10002);
        // The phone is on mobile data.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The connectivity service reports a connected TYPE_MOBILE network, so the like is tapped
        // while the app sees mobile data.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0,
                true, android.net.NetworkInfo.State.CONNECTED));
        Fragment community = openCommunity().getSupportFragmentManager().findFragmentByTag("tab_discover");
        View recommended = page(community, community.getView().findViewById(R.id.content_viewpager), 0);
        RecyclerView list = recommended.findViewById(R.id.recycler_view);
        // Both conditions are needed: moments() reads the adapter's data, while row() needs a
        // laid-out child view.
        DouTuMainFragmentTest.waitFor(() -> !moments(recommended).isEmpty() && row(list) != null);

        View row = row(list);
        ExtendedMomentAdapter adapter = (ExtendedMomentAdapter) list.getAdapter();
        // The adapter position counts header rows, so getHeaderLayoutCount() is subtracted to
        // index the data. For example, with one header the row at position 1 is data item 0.
        com.duowan.bi.wup.ZB.Moment moment = adapter.getItem(list.getChildViewHolder(row).getAdapterPosition()
                - adapter.getHeaderLayoutCount()).getComment().tMoment;
        // The count is read before the tap so the shown count can be checked as exactly one more.
        int before = moment.iFavorNum;
        row.findViewById(R.id.moment_favors_layout).performClick();

        server.Store store = StubServer.start().store();
        // The like reaches the server when a momentFavors record has uid 10002 and the tapped
        // moment's lMomId, both compared as text.
        DouTuMainFragmentTest.waitFor(() -> !store.filter("momentFavors", f -> server.Store.text(f, "uid").equals("10002")
                && server.Store.text(f, "lMomId").equals(String.valueOf(moment.lMomId))).isEmpty());
        TextView favors = row.findViewById(R.id.moment_favors);
        DouTuMainFragmentTest.waitFor(() -> String.valueOf(before + 1).contentEquals(favors.getText()));
        // Besides the count, the row's favors view must be left in the activated state.
        assertTrue(favors.isActivated());
    }

    /** The first moment row the list shows. */
    private static View row(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(R.id.moment_favors_layout) != null) {
                return child;
            }
        }
        return null;
    }

    /** A user's profile opened as the app opens it, once it shows the user. */
    private static UserProfileActivity profile(long uid) throws Exception {
        // The profile is opened through ImageViewerLauncher.openUserProfile from a bare activity
        // and then built from the intent that call records.
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ImageViewerLauncher.openUserProfile(caller, uid, "test");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // A non-empty nickname shows that the profile's answer has arrived.
        DouTuMainFragmentTest.waitFor(() -> ((TextView) profile.findViewById(R.id.nickname_tv)).length() > 0);
        // the relation (getRelation) answers apart from the profile; a later answer would undo a tap made before it
        DouTuMainFragmentTest.waitFor(() -> ((TextView) profile.findViewById(R.id.relation_text_tv)).length() > 0);
        return profile;
    }

    @Test
    public void aTopicShowsItsMoments() throws Exception {
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // As the discovery page's topics open one.
        com.duowan.bi.utils.ImageViewerLauncher.openTopic(caller, 1, "每日斗图", com.duowan.bi.biz.discovery.bean.FromType.NULL);
        CommunityTopicActivity topic = Robolectric.buildActivity(CommunityTopicActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        List<String> shown = new ArrayList<>();
        // Each poll clears shown and refills it from every CommunityTopicMomentFragment that has a
        // view, so the check after the loop sees the last poll's texts.
        DouTuMainFragmentTest.waitFor(() -> {
            shown.clear();
            for (Fragment f : topic.getSupportFragmentManager().getFragments()) {
                if (f instanceof CommunityTopicMomentFragment && f.getView() != null) {
                    shown.addAll(moments(f.getView()));
                }
            }
            return shown.contains("今天的斗图素材");
        });
        // A moment that is not among topic 1's moments must not be shown on the topic page.
        assertTrue(!shown.contains("我家猫又在拆家"));
    }

    /**
     * Switches the pager without animation, then waits until the child fragment for that position
     * has a view. Position 1 is the DiscoveryFragment, position 0 a MomentFragment of type 0, and
     * any other position a MomentFragment of type 5. The one-element array carries the match out
     * of the lambda.
     */
    static View page(Fragment community, ViewPager pager, int position) throws Exception {
        pager.setCurrentItem(position, false);
        Fragment[] found = new Fragment[1];
        DouTuMainFragmentTest.waitFor(() -> {
            for (Fragment f : community.getChildFragmentManager().getFragments()) {
                boolean match = position == 1 ? f instanceof DiscoveryFragment
                        : f instanceof MomentFragment && ((MomentFragment) f).type == (position == 0 ? 0 : 5);
                if (match && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return found[0].getView();
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the given text exactly,
     * and stops at the first match. contentEquals compares against any CharSequence, including
     * styled text.
     */
    public static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
