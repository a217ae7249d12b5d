// Replacement for the commonutil theme settings (not served), written from its callers.
package com.dralavo.commonutil.theme;

/** The app's theme colors, as color resource ids the app may set. */
public final class ThemeColors {
    public static int statusBarColor = android.R.color.black;

    private ThemeColors() {
    }
}
