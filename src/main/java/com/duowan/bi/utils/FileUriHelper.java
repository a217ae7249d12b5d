package com.duowan.bi.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * A uri of a file that other apps may read: through the app's file provider
 * (authority "&lt;package&gt;.fileprovider") when the manifest declares one, else the file uri.
 */
public class FileUriHelper {

    public static Uri getUriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    public static Uri getUri(Context context, File file) {
        return getUriForFile(context, file);
    }
}
