/*
 * Environment implementation that hands activity tracking to an ActivityStack and notifications to
 * a NotificationCenter. It also keeps a resume count to tell whether the app is in the background.
 * The three package-visible fields must be assigned before the methods that use them are called.
 */
package com.yy.framework.basic;

import android.app.Activity;
import android.content.Context;

/**
 * Default implementation of {@link Environment}
 */
public class DefaultEnvironment implements Environment {

    Context appContext;

    NotificationCenter notificationCenter;
    ActivityStack activityStack;

    /**
     * Incremented on each resume and decremented on each pause. While every pause follows a
     * resume, it equals the number of resumed activities.
     */
    private int activityCount = 0;

    @Override
    public void activityOnPause() {
        --activityCount;
    }

    @Override
    public void activityOnResume() {
        ++activityCount;
    }

    @Override
    public void createActivity(Activity activity) {
        activityStack.addActivity(activity);
    }

    @Override
    public void finishActivity(Activity activity) {
        activityStack.removeActivity(activity);
    }

    /**
     * finish某个Activity.
     */
    @Override
    public boolean finishActivity(Class<? extends Activity> cls) {
        // Delegates with onTop set to false.
        return finishActivity(cls, false);
    }

    /**
     * finish某个Activity.
     */
    @Override
    public boolean finishActivity(Class<? extends Activity> cls, boolean onTop) {
        return activityStack.finishActivity(cls, onTop);
    }

    @Override
    public void finishAllActivities() {
        activityStack.finishAllActivities();
    }

    @Override
    public Context getApplicationContext() {
        return appContext;
    }

    @Override
    public Activity getCurrentActivity() {
        return activityStack.getTopActivity();
    }

    @Override
    public boolean isAppInBackground() {
        // Also true before any activity has resumed, since the count starts at zero.
        return activityCount == 0;
    }

    @Override
    public boolean popAllActivityAbove(Class<? extends Activity> cls) {
        // Delegates with includingTop set to true, the opposite default from finishActivity's
        // onTop.
        return popAllActivityAbove(cls, true);
    }

    @Override
    public boolean popAllActivityAbove(Class<? extends Activity> cls, boolean includingTop) {
        return activityStack.popAllActivityAbove(cls, includingTop);
    }

    @Override
    public void registerNotification(String eventName, INotify observer) {
        notificationCenter.register(eventName, observer);
    }

    @Override
    public void sendNotification(Notification2 notification) {
        notificationCenter.post(notification);
    }

    @Override
    public void setApplicationContext(Context applicationContext) {
        appContext = applicationContext;
    }

    @Override
    public void unregisterNotification(String eventName, INotify observer) {
        notificationCenter.unregister(eventName, observer);
    }

}
