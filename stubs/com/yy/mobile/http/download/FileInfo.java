// Replacement for the YY mobile download progress item (not served), written from its callers.
package com.yy.mobile.http.download;

import java.io.File;

/** One step of a download: the percent done so far and, once done, the file. */
public class FileInfo {
    public final String mUrl;
    public final File mFile;
    /** 0 to 100. */
    public final int mProgress;
    public final boolean mIsDone;

    public FileInfo(String url, File file, int progress, boolean isDone) {
        mUrl = url;
        mFile = file;
        mProgress = progress;
        mIsDone = isDone;
    }

    @Override
    public String toString() {
        return "FileInfo{url=" + mUrl + ", file=" + mFile + ", progress=" + mProgress + ", done=" + mIsDone + "}";
    }
}
