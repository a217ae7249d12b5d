package com.yy.framework.basic;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first.
 */
public class ActivityStack {

    private final List<Activity> activities = new ArrayList<>();

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes the activities of class cls (only the top one when onTop); true if one was found.
     */
    public synchronized boolean finishActivity(Class<? extends Activity> cls, boolean onTop) {
        boolean found = false;
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass() == cls) {
                activities.remove(i);
                activity.finish();
                found = true;
                if (onTop) {
                    break;
                }
            }
        }
        return found;
    }

    public synchronized void finishAllActivities() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        activities.clear();
    }

    /**
     * Finishes every activity above the newest one of class cls (and that one too when
     * includingTop); false if no activity of cls is open.
     */
    public synchronized boolean popAllActivityAbove(Class<? extends Activity> cls, boolean includingTop) {
        int index = -1;
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return false;
        }
        int from = includingTop ? index : index + 1;
        for (int i = activities.size() - 1; i >= from; i--) {
            activities.remove(i).finish();
        }
        return true;
    }
}
