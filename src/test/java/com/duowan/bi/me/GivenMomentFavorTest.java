/*
 * Drives the me tab's liked-moments screen against StubServer. The first test signs a user in,
 * opens BiMainActivity, clicks the me tab's liked entry and builds GivenMomentFavorActivity from
 * the intent that click started. It then polls the page's RecyclerView until moments appear and
 * expects exactly one moment text. The second test recreates the screen and checks that its frame
 * holds a single child. An @After method clears both UserModel's login and AuthCore's account so
 * that the next test starts signed out.
 */
package com.duowan.bi.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.adapter.ExtendedMomentAdapter;
import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.doutu.DouTuMainFragmentTest;
import com.duowan.bi.biz.discovery.CommunityMainFragmentTest;
import com.duowan.bi.model.UserModel;
import com.dralavo.commonutil.util.PrefUtil;
import com.yy.platform.loginlite.AuthCore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The me tab's liked moments: the moments that the signed-in user liked, from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GivenMomentFavorTest {

    @BeforeClass
    public static void startServer() {
        server.StubServer.start();
    }

    /**
     * Reads the moment texts from the adapter's data rather than from drawn rows, so rows not yet
     * laid out still count. It returns an empty list while the RecyclerView or its
     * ExtendedMomentAdapter is absent, or while the data holds no items with a moment. Items
     * without a comment or moment are skipped.
     */
    private static List<String> moments(View page) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        if (list != null && list.getAdapter() instanceof ExtendedMomentAdapter) {
            for (FeedItem item : ((ExtendedMomentAdapter) list.getAdapter()).getData()) {
                if (item.getComment() != null && item.getComment().tMoment != null) {
                    texts.add(item.getComment().tMoment.sContent);
                }
            }
        }
        return texts;
    }

    @After
    public void signOut() {
        // Both stores of the sign-in are reset: UserModel's login and AuthCore's account.
        UserModel.clearLogin();
        AuthCore.setAccount(null, null, 0);
    }

    @Test
    public void likedMomentsListTheMomentsTheUserLiked() throws Exception {
        PrefUtil.putBoolean("privacy_portal_showed", true);
        // The AuthCore uid matches the uid passed to signIn on the next line, so both hold the
        // same user.
        AuthCore.setAccount("008613800000041", "secret41", 20041);
        CommunityMainFragmentTest.signIn(20041, "点赞的人");

        BiMainActivity activity = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        activity.findViewById(R.id.main_tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MeMainFragment meTab = (MeMainFragment) activity.getSupportFragmentManager().findFragmentByTag("tab_me");
        // Each getNextStartedActivity call removes one recorded intent, so this empty loop throws
        // away the ones the tabs started. The call after the click below then returns the liked
        // screen's intent rather than an older one.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the tabs started so far
        }
        meTab.getView().findViewById(R.id.me_given_favor_tv).performClick();

        // The screen is built by hand from the recorded intent, because Robolectric records
        // started activities instead of launching them.
        GivenMomentFavorActivity liked = Robolectric.buildActivity(GivenMomentFavorActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View page = liked.findViewById(R.id.given_moment_favor_fl);
        // Loading is asynchronous, so the helper waits until at least one moment is listed; the
        // next line then checks that the list holds exactly that one text.
        DouTuMainFragmentTest.waitFor(() -> !moments(page).isEmpty());
        assertEquals(List.of("我家猫又在拆家"), moments(page));
    }

    /** Turning the phone recreates the screen: the liked moments are still listed once. */
    @Test
    public void recreatedScreenShowsOneList() {
        // Built without an intent or a sign-in, so this only checks the view structure after
        // recreate.
        org.robolectric.android.controller.ActivityController<GivenMomentFavorActivity> liked =
                Robolectric.buildActivity(GivenMomentFavorActivity.class).setup();
        liked.recreate();
        // One child in the frame means that the recreated activity did not add a second copy of
        // its content on top of the restored one.
        assertEquals(1, ((android.view.ViewGroup) liked.get().findViewById(R.id.given_moment_favor_fl)).getChildCount());
    }
}
