package com.bi.minivideo.expose;

import android.os.Bundle;

/**
 * Progress and status of an export task. Status 19 means failed, 20 done.
 */
public interface ICallback {

    void onProgress(int percent);

    void onStatus(int status, Bundle extras);
}
