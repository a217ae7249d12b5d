package com.yy.framework.basic;

import android.app.Activity;
import android.content.Context;

/**
 * Basic environment. Responsible maintaining application-wide resources.
 */
public interface Environment {

    Context getApplicationContext();

    /**
     * May return null when no activity is tracked; this depends on the implementation.
     */
    Activity getCurrentActivity();

    boolean isAppInBackground();

    /**
     * Activity管理方法 begin
     */
    /**
     * 把activity放到栈里
     */
    void createActivity(Activity activity);

    /**
     * 从栈中移除指定的Activity
     */
    void finishActivity(Activity activity);

    /**
     * finish某个Activity.
     */
    boolean finishActivity(Class<? extends Activity> cls);

    /**
     * finish某个Activity.
     */
    boolean finishActivity(Class<? extends Activity> cls, boolean onTop);

    /**
     * finish所有的Activity
     */
    void finishAllActivities();

    /**
     * 在cls以上的Activity会被finish
     *
     * @param cls 制定的Activity以上的Activity 会被finish
     */
    boolean popAllActivityAbove(Class<? extends Activity> cls);

    /**
     * 在cls以上的Activity会被finish
     *
     * @param cls 制定的Activity以上的Activity 会被finish
     */
    boolean popAllActivityAbove(Class<? extends Activity> cls, boolean includingTop);

    /**
     * In DefaultEnvironment these calls drive isAppInBackground, so every resume needs a matching
     * pause.
     */
    void activityOnPause();

    void activityOnResume();
    /**
     * Activity管理方法 end
     */

    /**
     * 向管理器注册Notification
     */
    void registerNotification(String eventName, INotify observer);

    /**
     * 向管理器注销Notification
     */
    void unregisterNotification(String eventName, INotify observer);

    void sendNotification(Notification2 notification);

    /**
     * 将applicationContext设值进入。
     *
     * @param applicationContext App级别 context对象
     */
    void setApplicationContext(Context applicationContext);

}
