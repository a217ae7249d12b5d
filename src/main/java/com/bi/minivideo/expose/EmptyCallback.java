/*
 * An ICallback whose progress and status methods do nothing, for callers that need no reports.
 */
package com.bi.minivideo.expose;

import android.os.Bundle;

public class EmptyCallback implements ICallback {
    @Override
    public void onProgress(int percent) {

    }

    @Override
    public void onStatus(int status, Bundle extras) {

    }
}
