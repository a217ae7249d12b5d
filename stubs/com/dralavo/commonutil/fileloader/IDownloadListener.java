// Replacement for the commonutil file loader listener (not served), written from its callers.
package com.dralavo.commonutil.fileloader;

public interface IDownloadListener {
    void onLoadingStarted(String url);

    void onLoadingProgressUpdate(String url, int progress);

    /** For a download, result is the file's path; for an upload, the server's answer. */
    void onLoadingComplete(String url, String result);

    void onLoadingFailed(String url, String failMsg);
}
