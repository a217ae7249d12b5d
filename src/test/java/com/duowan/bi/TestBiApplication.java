package com.duowan.bi;

import com.facebook.soloader.SoLoader;

/**
 * The application Robolectric starts in tests (it picks Test + the manifest's application class): the host has no
 * native library directory, so the native loader is put in test mode before the app's own start-up runs.
 */
public class TestBiApplication extends BiApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
