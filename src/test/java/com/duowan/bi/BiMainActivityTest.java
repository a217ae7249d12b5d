/*
 * Robolectric tests for BiMainActivity. start builds the activity and idles the main looper so
 * that posted work, such as showing the privacy dialog, has run. The privacy_portal_showed
 * preference records consent; the tab test sets it to true first, and the dialog tests start
 * without it. select clicks a tab and idles. assertShown then finds fragments by tag and requires
 * the chosen one to be the expected type, added and visible, with every other existing tab
 * fragment hidden. clickText finds a dialog button by its text.
 */
package com.duowan.bi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.duowan.bi.biz.discovery.CommunityMainFragment;
import com.duowan.bi.biz.tool.NewToolMainFragment;
import com.duowan.bi.doutu.DouTuMainFragment;
import com.duowan.bi.me.MeMainFragment;
import com.duowan.bi.view.PrivacyExitDialog;
import com.duowan.bi.view.PrivacyPolicyDialog;
import com.dralavo.commonutil.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: the privacy consent on first start, and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class BiMainActivityTest {

    private static BiMainActivity start() {
        BiMainActivity activity = Robolectric.buildActivity(BiMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void eachTabOpensItsScreen() {
        // Marks consent as given, so the tab test runs without the consent dialog.
        PrefUtil.putBoolean("privacy_portal_showed", true);
        BiMainActivity activity = start();
        assertShown(activity, "tab_home", NewToolMainFragment.class);

        assertShown(select(activity, R.id.main_tab_emoticon), "tab_emoticon", DouTuMainFragment.class);
        assertShown(select(activity, R.id.main_tab_discover), "tab_discover", CommunityMainFragment.class);
        assertShown(select(activity, R.id.main_tab_me), "tab_me", MeMainFragment.class);
        // Returning to home last checks that an earlier tab is shown again and the other three are
        // hidden.
        assertShown(select(activity, R.id.main_tab_home), "tab_home", NewToolMainFragment.class);
    }

    @Test
    public void agreeingToThePrivacyPolicyIsRemembered() {
        BiMainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyPolicyDialog);

        dialog.findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // The false default means the test fails unless agreeing actually stored true.
        assertTrue(PrefUtil.getBoolean("privacy_portal_showed", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusingThePrivacyPolicyTwiceClosesTheApp() {
        BiMainActivity activity = start();
        // The first refusal must not close the app; it replaces the consent dialog with the exit
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog exitDialog = ShadowDialog.getLatestDialog();
        assertTrue(exitDialog instanceof PrivacyExitDialog);
        assertTrue(exitDialog.isShowing());
        assertFalse(activity.isFinishing());

        // clickText's result is not checked, so a missing button shows up as the activity not
        // finishing.
        clickText(exitDialog.getWindow().getDecorView(), "退出应用");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // Leaving through refusal must not store consent.
        assertFalse(PrefUtil.getBoolean("privacy_portal_showed", false));
    }

    private static BiMainActivity select(BiMainActivity activity, int tabId) {
        activity.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertShown(BiMainActivity activity, String tag, Class<? extends Fragment> type) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // isInstance is false for null, so a missing tag fails here before the fragment is
        // dereferenced.
        assertTrue(tag, type.isInstance(fragment));
        assertTrue(tag, fragment.isAdded() && !fragment.isHidden());
        for (String other : new String[]{"tab_home", "tab_emoticon", "tab_discover", "tab_me"}) {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(other);
            // Tabs never opened have no fragment yet, so only fragments that exist must be hidden.
            if (!other.equals(tag) && f != null) {
                assertTrue(other, f.isHidden());
            }
        }
    }

    private static boolean clickText(View view, String text) {
        // contentEquals compares character content, so styled or non-String text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The search is depth-first and stops at the first match, returning whether
                // performClick ran a click listener.
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
