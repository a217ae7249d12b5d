package com.yy.flowimage.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

/**
 * The host app's music picker.
 */
public interface IMusicSrc {

    void openMusicSelectorForResult(Activity activity, RequestInfo source, int reqId);

    void openMusicSelectorForResult(Fragment fragment, RequestInfo source, int reqId);

    /**
     * Turns the picker's result into a music file; null when nothing usable was picked.
     */
    ResultInfo parseResult(int resCode, Intent data);

    class RequestInfo {
        /**
         * The music picked last time, as the picker returned it, or null.
         */
        public Parcelable musicParcelable;
    }

    class ResultInfo {
        public String musicPath;
        public Parcelable musicParcelable;
    }
}
