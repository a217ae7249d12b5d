// Replacement for the commonutil app market helper (not served), written from its callers.
package com.dralavo.commonutil.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AppMarketUtil {
    private AppMarketUtil() {
    }

    /** Opens the package's page in an app market; false when no market is installed. */
    public static boolean launchAppMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
