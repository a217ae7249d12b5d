/*
 * Static helpers that chain downloading, unzipping and server lookups for local video editing
 * resources as RxJava Observables. Download-and-unzip flows go through DownloadThenUnzipFunction
 * into unzipResourceAsync, which does the file work on the io scheduler and emits one signal. That
 * signal is mapped to an array carrying the source and both paths. Font and video source lookups
 * start from a single item moved to the io scheduler and flatMapped into a fetcher that blocks for
 * a network reply, so a failed lookup reaches subscribers as onError.
 */
package com.duowan.bi.tool.localvideoedit;

import android.text.TextUtils;
import android.util.Pair;

import com.duowan.bi.entity.GetVideoSourceResult;
import com.dralavo.commonutil.util.SignUtil;
import com.yy.bi.retrofithttpclient.HttpClientManager;
import com.yy.bi.retrofithttpclient.callback.HttpCallback;
import com.yy.bi.videoeditor.util.ZipUtils;
import com.yy.bi.videoeditor.utils.FileUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoResourceHelper {

    /**
     * The file name kept for a source string: its MD5. A null or empty input returns "".
     */
    public static String decodeText(String encodeText) {
        if (TextUtils.isEmpty(encodeText)) {
            return "";
        }
        return SignUtil.md5(encodeText);
    }

    // Reads the number between the last "size=" and the last "kb"; 20 when absent or unparsable
    public static float parseSizeKb(String info) {
        if (!TextUtils.isEmpty(info)) {
            int s = info.lastIndexOf("size=");
            int e = info.lastIndexOf("kb");
            // Example: "a.mp4 size=120kb" gives s=6 and e=14, so the substring from 11 to 14 is
            // "120" and the result is 120.0.
            if (s >= 0 && e >= 0 && e < info.length() - 1 && s < e) {
                String str = info.substring(s + 5, e);
                try {
                    // An empty or non-numeric substring, as in "size=kb", throws here, and the
                    // method falls through to the default of 20.
                    return Float.parseFloat(str);
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return 20;
    }

    public static Observable<Object[]> downloadAndUnzip(final String url,
                                                 final String zipPath,
                                                 final String destDir,
                                                 final HttpCallback<?> listener) {
        // Same as the five-argument form, with the destination emptied first.
        return downloadAndUnzip(url, zipPath, destDir, true, listener);
    }

    /**
     * Nothing runs until subscription. Each item the download emits starts an unzip of zipPath,
     * and the chain emits an array of url, zipPath and destDir; a download error is passed on as
     * onError.
     */
    public static Observable<Object[]> downloadAndUnzip(final String url, final String zipPath,
                                                 final String destDir,
                                                 final boolean cleanOldFilesInDestDir,
                                                 final HttpCallback<?> listener) {
        //先去下载
        return HttpClientManager.getInstance().download(url, zipPath, listener)
                //下载成功之后再去解压
                .flatMap(new DownloadThenUnzipFunction(zipPath, destDir, cleanOldFilesInDestDir, url));
    }

    /**
     * Unzips without downloading and tags the result with the given payload, emitting payload,
     * zipPath and destDir in that order.
     */
    public static Observable<?> unzipWithPayload(final String payload, final String zipPath, final String destDir, final boolean cleanOldFilesInDestDir) {
        //解压完成后会给出一个通知
        return unzipResourceAsync(zipPath, destDir, cleanOldFilesInDestDir)
                .map(new Function<Object, Object[]>() {
                    @Override
                    public Object[] apply(Object o) throws Exception {
                        return new Object[]{payload, zipPath, destDir};
                    }
                });
    }

    public static Observable<?> unzipResource(final String url, final String zipPath, final String destDir) {
        // The url is only carried through as the payload, and the destination is always emptied
        // first.
        return unzipWithPayload(url, zipPath, destDir, true);
    }

    public static Observable<?> unzipResourceAsync(final String zipPath, final String destDir, final boolean cleanDestDir) {
        // The work runs only when subscribed, and subscribeOn moves it to an io thread.
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                if (cleanDestDir) {
                    // Cleanup failures are only printed, so unzipping still goes ahead on a partly
                    // cleaned directory.
                    try {
                        File destDirFile = new File(destDir);
                        if (destDirFile.exists()) {
                            if (destDirFile.isDirectory()) {
                                File child[] = destDirFile.listFiles();
                                if (child != null) {
                                    for (int i = 0; i < child.length; i++) {
                                        // keep .nomedia markers
                                        if (!child[i].getAbsolutePath().endsWith(".nomedia")) {
                                            FileUtils2.deleteRecursively(child[i]);
                                        }
                                    }
                                }
                            } else {
                                // A plain file at destDir is removed rather than emptied.
                                destDirFile.delete();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                try {
                    ZipUtils.unzip(zipPath, destDir);
                } catch (Exception ex) {
                    // An exception thrown out of subscribe reaches subscribers through onError,
                    // and then no item is emitted.
                    throw new UnZipException("解压资源失败",ex);
                }
                // The emitted object carries no data; it only marks that unzipping finished.
                Object result = new Object();
                e.onNext(result);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    // 根据字体索引列表，异步获取字体下载地址
    public static Observable<ArrayList<LocalVideoItem>> fetchFontNames(final String folder, List<String> fontNameList, final DisposableHolder holder) {
        // A null list becomes an empty one. The same list object is both the stream item and the
        // fetcher's names, which the callback uses for its length check.
        final List<String> names = fontNameList == null ? new ArrayList<String>() : fontNameList;
        return Observable.just(names).observeOn(Schedulers.io())
                .flatMap(new FontNameFetcher(holder, names, folder))
                .map(new Function<ArrayList<LocalVideoItem>, ArrayList<LocalVideoItem>>() {
                    @Override
                    public ArrayList<LocalVideoItem> apply(ArrayList<LocalVideoItem> beans) throws Exception {
                        if (null != beans) {
                            for (LocalVideoItem bean : beans) {
                                // A queued font whose .ttf file already exists at the target path
                                // is marked selected.
                                if (!bean.selected) {
                                    File tempFile = new File(bean.description);
                                    if (tempFile.exists())
                                        bean.selected = true;
                                }
                            }
                        }
                        return beans;
                    }
                });
    }


    // 异步获取视频资源包下载地址
    public static Observable<GetVideoSourceResult> fetchVideoSource(final String vid,
                                                                    final long time,
                                                                    final DisposableHolder holder) {
        // The string only triggers one flatMap call; vid is sent as the url and time as the
        // version.
        return Observable.just("video source").observeOn(Schedulers.io())
                .flatMap(new VideoSourceFetcher(vid, time, holder));
    }


}
