/*
 * Assertion helpers for layouts at a phone's size: each given view must be shown with a non-zero
 * size, lie wholly inside its root view, and, by the recursive draws check, put something visible
 * on screen.
 */
package com.duowan.bi;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** For tests at a phone's size (@Config(qualifiers = "w360dp-h640dp-xxhdpi")): what a job uses lies whole inside
 * its window and draws something a user can see. */
public final class PhoneScreen {

    private PhoneScreen() {
    }

    public static void assertInsideWindow(View... views) {
        for (View v : views) {
            // Views without an id are named by toString, since only a positive id is looked up as
            // a resource entry name.
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
            assertTrue(name + " is not shown", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
            View window = v.getRootView();
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // Example: at these qualifiers the window is 1920 pixels high, so a 300x100 view at
            // 20,1800 ends at 1900 and passes, while one at 20,1850 ends at 1950 and is reported.
            assertTrue(name + " lies outside the window at " + at[0] + "," + at[1] + " (" + v.getWidth() + "x" + v.getHeight() + ")",
                    at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
            assertTrue(name + " draws nothing", draws(v));
        }
    }

    private static boolean draws(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) return false;
        Drawable bg = v.getBackground();
        // A background counts unless it is a fully transparent colour; otherwise the view's own
        // content decides below.
        if (bg != null && !(bg instanceof ColorDrawable && ((ColorDrawable) bg).getAlpha() == 0)) return true;
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || ((TextView) v).getHint() != null)) return true;
        if (v instanceof ImageView) return ((ImageView) v).getDrawable() != null;
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) if (draws(((ViewGroup) v).getChildAt(k))) return true;
            return false;
        }
        // Any other non-group view counts as drawing unless it is a plain View, or a TextView with
        // neither text nor hint.
        return v.getClass() != View.class && !(v instanceof TextView);
    }
}
