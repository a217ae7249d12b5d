package com.duowan.bi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.duowan.bi.BiApplication;
import com.duowan.bi.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide context and the stack of the app's open activities (BaseActivity adds and
 * removes them).
 */
public class AppContextHolder {
    /** The main screen, named so that this holder does not depend on it. */
    public static final String MAIN_ACTIVITY = "com.duowan.bi.BiMainActivity";
    private static final List<Activity> activities = new ArrayList<>();

    public static Context getContext() {
        return BiApplication.getInstance();
    }

    public static Context getAppContext() {
        return getContext();
    }

    /** The logged-in user's uid for statistics; 0 when nobody is logged in. */
    public static long getUid() {
        return UserModel.isLogined() ? Math.max(0L, UserModel.getUid()) : 0L;
    }

    public static synchronized void addActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized int getActivityCount() {
        return activities.size();
    }

    public static synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes every activity above the main screen, and opens the main screen when it is not open.
     */
    public static synchronized void backToMain() {
        boolean hasMain = false;
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().getName().equals(MAIN_ACTIVITY)) {
                hasMain = true;
            } else {
                activity.finish();
            }
        }
        if (!hasMain) {
            Intent intent = new Intent().setClassName(getContext(), MAIN_ACTIVITY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * A sign-in that started from another flow (e.g. registration) succeeded: the screens of the
     * sign-in flow are closed.
     */
    public static synchronized void handleExternalLoginSuccess() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().getName().startsWith("com.duowan.bi.account.")) {
                activity.finish();
            }
        }
    }

    /**
     * The activity a context belongs to, or null.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The activity of a context when it has one (dialogs need it), else the context itself.
     */
    public static Context getActivityContext(Context context) {
        Activity activity = getActivity(context);
        return activity != null ? activity : context;
    }

    public static Context getDialogContext(Context context) {
        return getActivityContext(context);
    }

    public static Context findActivity(Context context) {
        return getActivityContext(context);
    }

    public static Context toActivity(Context context) {
        return getActivityContext(context);
    }

    public static Context resolveContext(Context context) {
        return getActivityContext(context);
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static String getAppName() {
        ApplicationInfo info = getContext().getApplicationInfo();
        return String.valueOf(getContext().getPackageManager().getApplicationLabel(info));
    }

    public static String getVersionName() {
        try {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isPackageInstalled(String packageName, int flags) {
        try {
            return getContext().getPackageManager().getPackageInfo(packageName, flags) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
