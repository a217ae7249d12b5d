/*
 * Opens a system chooser listing every activity that can handle a given share intent, minus those
 * from excluded packages. Each remaining activity gets its own copy of the intent, pinned to that
 * package and class. The first copy becomes the chooser's main target and the rest go in as
 * initial intents. Nothing opens if no handler is left.
 */
package com.duowan.bi.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.bi.baseui.utils.ToastHelper;
import com.duowan.bi.R;

import java.util.ArrayList;
import java.util.List;

public class ShareChooserHelper {

    /**
     * 自定义分享弹窗
     */
    public static void shareToOtherApps(Context context, Intent intent, List<String> excAppList) {
        Intent shareIntent;
        List<Intent> targetShareIntents = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            ActivityInfo info;
            for (ResolveInfo resolveInfo : resInfo) {
                info = resolveInfo.activityInfo;
                // 过滤调不需要展示的app
                if (excAppList.contains(info.packageName)) {
                    continue;
                }
                // Copying leaves the caller's intent unchanged, and pinning both package and class
                // makes each entry open exactly that activity.
                shareIntent = new Intent(intent);
                shareIntent.setPackage(info.packageName);
                shareIntent.setClassName(info.packageName, info.name);
                targetShareIntents.add(shareIntent);
            }
            if (targetShareIntents.isEmpty()) {
                return;
            }
            // Removing the first entry keeps it from being listed twice: it becomes the chooser's
            // target, and only the remainder go into EXTRA_INITIAL_INTENTS. For example, three
            // handlers give one target plus two initial intents.
            Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), context.getString(R.string.str_share_to));
            if (chooserIntent == null) {
                return;
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetShareIntents.toArray(new Parcelable[]{}));
            try {
                // A missing chooser activity is caught and shown as a toast instead of crashing.
                context.startActivity(chooserIntent);
            } catch (ActivityNotFoundException ex) {
                ToastHelper.show("Can't find share component to share");
            }
        }
    }
}
