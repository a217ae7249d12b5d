// Stand-in for the Aliyun feedback SDK (not served): there is no feedback service here, so nothing is kept or opened.
package com.alibaba.sdk.android.feedback.impl;

import org.json.JSONObject;

public final class FeedbackAPI {
    private FeedbackAPI() {
    }

    public static void setUserNick(String nick) {
    }

    public static void setAppExtInfo(JSONObject extInfo) {
    }

    public static void openFeedbackActivity() {
    }
}
