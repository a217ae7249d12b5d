/*
 * Shows a saved file in the item layout on the UI thread, unless the layout was cancelled after
 * the save began.
 */
package com.duowan.bi.floatwindow.view;

import java.io.File;

class SetPicUrlTask implements Runnable {
    final SaveBitmapTask saveTask;
    final File file;

    SetPicUrlTask(SaveBitmapTask saveBitmapTask, File dest) {
        this.saveTask = saveBitmapTask;
        this.file = dest;
    }

    @Override
    public void run() {
        if (!saveTask.listener.layout.cancelled) {
            saveTask.listener.layout.setPicUrl(file.getAbsolutePath());
        }
    }
}
