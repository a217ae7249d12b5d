package com.bi.baseapi.config;

/**
 * Whether the app is in the background (looked up through Axis).
 */
public interface IForeBackgroundCore {

    boolean isAppOnBackground();
}
