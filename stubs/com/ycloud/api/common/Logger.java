// Stand-in for the YY video SDK (not served): the SDK's log switches.
package com.ycloud.api.common;

public final class Logger {
    private Logger() {
    }

    public static void init() {
    }

    public static void setTransitionMode(boolean transitionMode) {
    }
}
