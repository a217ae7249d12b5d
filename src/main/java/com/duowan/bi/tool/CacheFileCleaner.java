package com.duowan.bi.tool;

import android.content.Context;

import com.funbox.lang.utils.TaskExecutor;

import java.io.File;

/**
 * Deletes files left in a cache directory longer than a given age, on a worker thread.
 * Directories are walked, and removed once they are empty.
 */
public class CacheFileCleaner {

    public CacheFileCleaner(Context context) {
    }

    /**
     * A null or absent directory is left alone. The directory itself is kept.
     */
    public void clean(final File dir, final long maxAgeMs) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        final long deadline = System.currentTimeMillis() - maxAgeMs;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                cleanDir(dir, deadline);
            }
        });
    }

    private void cleanDir(File dir, long deadline) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                cleanDir(file, deadline);
                String[] left = file.list();
                if (left != null && left.length == 0) {
                    file.delete();
                }
            } else if (file.lastModified() < deadline) {
                file.delete();
            }
        }
    }
}
