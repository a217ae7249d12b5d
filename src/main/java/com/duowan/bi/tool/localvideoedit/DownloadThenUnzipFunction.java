/*
 * Second stage of a download chain: once the zip file has been fetched, it unzips zipPath into
 * destDir and turns the unzip signal into an array of url, zipPath and destDir.
 */
package com.duowan.bi.tool.localvideoedit;

import android.util.Pair;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

final class DownloadThenUnzipFunction implements Function<Pair<String, String>, ObservableSource<Object[]>> {
    final String zipPath;
    final String destDir;
    final boolean clean;
    final String url;

    DownloadThenUnzipFunction(String zipPath, String destDir, boolean cleanOldFilesInDestDir, String url) {
        this.zipPath = zipPath;
        this.destDir = destDir;
        this.clean = cleanOldFilesInDestDir;
        this.url = url;
    }

    @Override
    public ObservableSource<Object[]> apply(Pair<String, String> newZipUrlAndZipPath) throws Exception {
        // Unzipping runs on the io scheduler inside unzipResourceAsync, and UnzipResultMapper
        // replaces its single completion object.
        return VideoResourceHelper.unzipResourceAsync(zipPath, destDir, clean).map(new UnzipResultMapper(this));
    }
}
