package com.duowan.bi;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * The application class: holds the process-wide context and main-thread handler and runs the start-up set-up.
 */
public class BiApplication extends Application {
    private static BiApplication instance;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BiApplication getInstance() {
        return instance;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
