package com.duowan.bi.bibaselib.fileloader;

/**
 * 上传/下载结果回调
 */
public interface FileLoadListener {

    /**
     * For a download, result is the downloaded file's path; for an upload, the server's answer.
     */
    void onLoadSuccess(String url, String result);

    void onLoadFailed(String url, String msg);
}
