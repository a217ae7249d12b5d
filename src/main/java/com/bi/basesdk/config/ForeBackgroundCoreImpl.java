package com.bi.basesdk.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bi.baseapi.config.IForeBackgroundCore;

import tv.athena.annotation.ServiceRegister;
import tv.athena.util.RuntimeInfo;

/**
 * Counts the started activities: the app is in the background when none is started. Counting
 * begins when the service is made (at its first lookup), with the calling screen taken as started.
 */
@ServiceRegister(serviceInterface = IForeBackgroundCore.class)
public class ForeBackgroundCoreImpl implements IForeBackgroundCore, Application.ActivityLifecycleCallbacks {

    private int startedActivities = 1;

    public ForeBackgroundCoreImpl() {
        ((Application) RuntimeInfo.sAppContext.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    @Override
    public synchronized boolean isAppOnBackground() {
        return startedActivities <= 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
