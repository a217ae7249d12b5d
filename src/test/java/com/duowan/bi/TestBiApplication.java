package com.duowan.bi;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.soloader.SoLoader;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The application Robolectric starts in tests (it picks Test + the manifest's application class): the host has no
 * native library directory, so the native loader is put in test mode before the app's own start-up runs.
 * <p>
 * At each test's end the screens it built and left open are paused, stopped and destroyed, newest first, and their
 * windows removed, as a phone does to a closed screen: else their parts stay on the static buses (Sly, EventBus) and
 * take a later test's events in the same JVM.
 */
public class TestBiApplication extends BiApplication implements TestLifecycleApplication {

    private static final int CREATED = 1, STARTED = 2, RESUMED = 3;

    /** Each screen built in this test and not destroyed, with the furthest state it is in. */
    private final Map<Activity, Integer> open = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                open.put(activity, CREATED);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                open.put(activity, STARTED);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                open.put(activity, RESUMED);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                open.put(activity, STARTED);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                open.put(activity, CREATED);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                open.remove(activity);
            }
        });
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        List<Activity> left = new ArrayList<>(open.keySet());
        Collections.reverse(left);
        for (Activity activity : left) {
            Integer state = open.get(activity);
            if (state == null) {
                continue;
            }
            if (state == RESUMED) {
                instrumentation.callActivityOnPause(activity);
            }
            if (state >= STARTED) {
                ReflectionHelpers.callInstanceMethod(activity, "performStop",
                        ClassParameter.from(boolean.class, true), ClassParameter.from(String.class, "test end"));
            }
            instrumentation.callActivityOnDestroy(activity);
            View decor = activity.getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(decor);
            }
        }
    }
}
