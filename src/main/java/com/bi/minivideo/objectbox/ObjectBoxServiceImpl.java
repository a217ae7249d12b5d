/*
 * Holds one ObjectBox store for the whole app. start opens it once, using the application context;
 * getBox hands out boxes from it; stop closes it so a later start can open a fresh one. All three
 * methods lock the same instance.
 */
package com.bi.minivideo.objectbox;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bi.baseapi.service.objectbox.IObjectBoxService;
import com.bi.minivideo.main.MyObjectBox;

import io.objectbox.Box;
import io.objectbox.BoxStore;

/**
 * The app's ObjectBox store (drafts, uploaded music), opened at start. Created by ServiceManager
 * from its class name.
 */
public class ObjectBoxServiceImpl implements IObjectBoxService {
    private BoxStore boxStore;

    @Override
    public synchronized void start(@NonNull Context context) {
        // A repeated start keeps the store that is already open.
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(context.getApplicationContext()).build();
        }
    }

    @Override
    public synchronized void stop() {
        if (boxStore != null) {
            boxStore.close();
            boxStore = null;
        }
    }

    @Override
    public synchronized <T> Box<T> getBox(Class<T> entityClass) {
        return boxStore.boxFor(entityClass);
    }
}
