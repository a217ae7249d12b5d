// Replacement for the YY mobile disk cache folders (not served), written from its callers.
package com.yy.mobile.http;

import android.content.Context;

import java.io.File;

/** The app's cache and files folders: on external storage when there is one, else internal. */
public final class DiskCache {
    private DiskCache() {
    }

    /** A folder of that name in the cache folder; not made here. */
    public static File getCacheDir(Context context, String name) {
        File base = context.getExternalCacheDir();
        return new File(base != null ? base : context.getCacheDir(), name);
    }

    /** A folder of that name (may hold separators) in the files folder; not made here. */
    public static File getExternalFilesDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        return new File(base != null ? base : context.getFilesDir(), name);
    }
}
