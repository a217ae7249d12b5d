package com.bi.basesdk.schemelaunch;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

/**
 * Routes the app's scheme URIs (push and link entries) to its screens. handle* return the URI's
 * {@link UriType} code, -1 when no route matches.
 */
public interface ISodaUriService {

    boolean isHandleH5Uri(Uri uri);

    boolean isHandleShenQuTinyVideoPlayUri(Uri uri);

    boolean isHandleRecordUri(Uri uri);

    boolean isHandleVideoUri(Uri uri);

    boolean isHandleShenQuTinyVideoPlayUriString(String uriString);

    boolean isHandlePersonalUri(Uri uri);

    int handleUri(Context context, Uri uri);

    int handleUriString(Context context, String uriString);

    int handleUri(Context context, Uri uri, HashMap<String, Object> params);

    int handleUriString(Context context, String uriString, HashMap<String, Object> params);

    int matchCode(Uri uri);

    int matchCode(String uriString);

    void handleShenQuTinyVideo(Context context, Uri uri, HashMap<String, Object> params);
}
