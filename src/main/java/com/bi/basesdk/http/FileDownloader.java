/*
 * Singleton wrapper over DownloadMgr. download returns the finished file. downloadAndVerify
 * forwards each progress FileInfo, and when a finished item arrives it checks that file's MD5
 * against the expected value before emitting it. downloadFile is the same stream with verification
 * turned off.
 */
package com.bi.basesdk.http;

import com.bi.basesdk.SingletonHolder;
import com.bi.basesdk.util.StringUtils2;
import com.yy.mobile.http.download.DownloadMgr;
import com.yy.mobile.http.download.FileInfo;
import com.yy.mobile.util.MD5Utils;
import com.yy.mobile.util.log.MLog;

import io.reactivex.Observable;

import java.io.File;

/**
 * <p>
 * http工具类
 *
 */
public class FileDownloader {

    private static SingletonHolder<FileDownloader> instance = new SingletonHolder<FileDownloader>() {
        @Override
        protected FileDownloader create() {
            return new FileDownloader();
        }
    };

    public static FileDownloader getInstance() {
        return instance.get();
    }

    /**
     * 下载文件
     */
    public Observable<FileInfo> downloadFile(String url, String name) {
        // An empty md5 skips verification, so this only adds progress reporting on top of a plain
        // download.
        return downloadAndVerify(url, name, "");
    }

    public Observable<File> download(String url, String name) {
        return DownloadMgr.getIns().download(url, name);
    }

    /**
     * 1. 增加下载进度
     * 2. 下载完成之后校验MD5
     */
    public Observable<FileInfo> downloadAndVerify(String url, String name, String md5) {
        return DownloadMgr.getIns()
                .downloadWithProgress(url, name)
                .flatMap(fileInfo ->
                        Observable.create(emitter -> {
                            MLog.debug("HttpUtils", "download finish " + fileInfo.toString());
                            //判断MD5是否正确
                            if (!fileInfo.mIsDone || StringUtils2.isEmpty(md5) || md5.equals(MD5Utils.fileMd5(fileInfo.mFile))) {
                                emitter.onNext(fileInfo);
                                emitter.onComplete();
                            } else {
                                MLog.error("HttpUtils", "verify MD5 failure");
                                // An error from the inner Observable terminates the flatMapped
                                // stream, so no later FileInfo reaches subscribers.
                                emitter.onError(new RuntimeException("verify MD5 failure"));
                            }
                        })
                );
    }
}
