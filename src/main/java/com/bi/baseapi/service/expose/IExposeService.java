package com.bi.baseapi.service.expose;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bi.baseapi.service.IService;

/**
 * Exports (exposes) edited local videos in the background and reports progress as
 * {@link ExposeEvent}s. State 1 while started, 0 otherwise.
 */
public abstract class IExposeService implements IService {

    private volatile int state;

    public int getState() {
        return state;
    }

    @Override
    public void start(@NonNull Context context) {
        state = 1;
    }

    @Override
    public void stop() {
        state = 0;
    }

    /**
     * True while a video is being exported.
     */
    public abstract boolean isExporting();

    /**
     * Starts exporting the draft id of owner; false if it cannot start now.
     */
    public abstract boolean export(String owner, long id, boolean showUploadDialog);
}
