/*
 * Fetches a material zip for a game item or an effect item, unpacks it into a directory named by
 * the item's md5, and reports each stage to a listener as a ProcessEvent. Each flow checks whether
 * the material is already unpacked, then whether the network is up, then downloads with progress
 * on the main thread. After that it unpacks on the io scheduler and hands the path back on the
 * main thread. Readiness compares a file count saved at unpack time with the number of files now
 * in the unzip directory. The listener field is shared and replaced on every download call, so
 * events from an earlier download still running reach the newest listener.
 */
package com.bi.minivideo.main.camera.record.game.preload;

import com.bi.basesdk.util.FileUtil2;
import com.bi.basesdk.util.NetworkUtils;
import com.bi.minivideo.main.camera.edit.sticker.bean.EffectItem2;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GameStorage;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.download.DownloadMgr;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class FetchMaterialZipHelper {

    /**
     * Marks int fields and parameters that hold an event type; it lists no allowed values itself.
     */
    public @interface State {
    }

    /**
     * Overwritten by each download call and read again by each callback when it fires, not
     * captured at the start.
     */
    private OnDataProcessListener listener;

    /**
     * Events sent on the calling thread: type 4 code 0 if already ready, type 8 code 100 if the
     * network is down, otherwise type 2 code 0 before the download starts. Later events arrive on
     * the main thread.
     */
    public void downloadGame(GameItem itemBean, OnDataProcessListener listener) {
        this.listener = listener;
        if (isGameReady(itemBean)) {
            MLog.info("FetchMaterialZipHelper", "startDownload fileExist:" + itemBean);
            if (this.listener != null)
                this.listener.onDataProcess(new ProcessEvent(4, 0, itemBean));
            return;
        }

        //网络不可用直接回调
        if (!NetworkUtils.isNetworkAvailable()) {
            if (this.listener != null)
                this.listener.onDataProcess(new ProcessEvent(8, 100, itemBean));
            return;
        }

        if (this.listener != null)
            this.listener.onDataProcess(new ProcessEvent(2, 0, itemBean));

        //先下载再解压
        MLog.info("FetchMaterialZipHelper", "startDownload downloadGameData");
        // The zip is saved at the path GameStorage derives from the md5, so a second item with the
        // same md5 writes to the same file.
        DownloadMgr.getIns().downloadWithProgress(itemBean.getGameBean().url, GameStorage.getZipPath(itemBean.getGameBean().md5))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileInfo -> {
                    if (fileInfo.mIsDone) {
                        // 下载完成
                        itemBean.zipPath = fileInfo.mFile.getAbsolutePath();
                        if (this.listener != null)
                            this.listener.onDataProcess(new ProcessEvent(5, 0, itemBean));

                        // Runs only after the type 5 event, so listeners see download completion
                        // before the unpack result.
                        unzipGame(itemBean);
                    } else {
                        int progeress = fileInfo.mProgress;
                        // Throttles progress events: with 10 last reported, 12 gives a step of 2
                        // and no event, while 13 stores 13 and sends type 3. The last reported
                        // value lives on the item itself.
                        int step = progeress - itemBean.progeress;
                        if (step > 2) {
                            itemBean.progeress = progeress;
                            if (this.listener != null)
                                this.listener.onDataProcess(new ProcessEvent(3, 0, itemBean));
                        }
                    }
                }, throwable -> {
                    MLog.error("FetchMaterialZipHelper", "startDownload onError:", throwable);
                    if (this.listener != null)
                        this.listener.onDataProcess(new ProcessEvent(8, 101, itemBean));
                });
    }

    private void unzipGame(GameItem itemBean) {
        // Unpacking is file I/O, so it runs on the io scheduler; the path is handed to the item
        // and listener on the main thread.
        Flowable.just(itemBean).subscribeOn(Schedulers.io())
                .map(new Function<GameItem, String>() {
                    @Override
                    public String apply(GameItem gameItem) throws Exception {
                        return unzipGameFile(gameItem);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        MLog.info("FetchMaterialZipHelper", "startUnzip path:" + path);
                        itemBean.unzipPath = path;
                        if (listener != null) {
                            listener.onDataProcess(new ProcessEvent(7, 0, itemBean));
                        }
                    }
                }, e -> {
                    e.printStackTrace();
                    MLog.error("FetchMaterialZipHelper", "startUnzip onError:" + e.getMessage());
                    //解压失败后删除对应游戏资源目录
                    FileUtil2.deleteDir(GameStorage.getUnzipPath(itemBean.getGameBean().md5), true);
                    if (listener != null) {
                        listener.onDataProcess(new ProcessEvent(8, 102, itemBean));
                    }
                });

    }

    /**
     * Stores the count used later by isGameReady. If the content path is missing after unpacking,
     * the stored count is one more than the unpacked count: 12 unpacked files give 13. Runs on
     * whatever thread calls it.
     */
    public static String unzipGameFile(GameItem gameItem) {
        String unzipPath = GameStorage.getUnzipPath(gameItem.getGameBean().md5);
        int unzipFileCount = FileUtil2.unzipFile(gameItem.zipPath, unzipPath);
        MLog.info("FetchMaterialZipHelper", "unzipFile path:" + unzipPath + " unzipFileCount:" + unzipFileCount);
        if (!new File(GameStorage.getContentPath(gameItem.getGameBean().md5)).exists()) {
            unzipFileCount++;
        } else {
            MLog.info("FetchMaterialZipHelper", "Check File Exists! No Need increment");
        }

        //记录每个zip解压后的文件数，用于文件完整性校验
        GameStorage.saveUnzipFileCount(gameItem.getGameBean().md5, unzipFileCount);

        return unzipPath;
    }

    public static String getUnzipDir(EffectItem2 effectItem) {
        return GameStorage.getUnzipPath(effectItem.getEffectBean().md5);
    }

    /**
     * Same sequence as downloadGame, but the network check passes the app context to
     * isNetworkConnected, and progress is tracked in the item's progress field.
     */
    public void downloadEffect(EffectItem2 itemBean, OnDataProcessListener listener) {
        this.listener = listener;
        if (isEffectReady(itemBean)) {
            MLog.info("FetchMaterialZipHelper", "startDownload fileExist:" + itemBean);
            if (this.listener != null)
                this.listener.onDataProcess(new ProcessEvent(4, 0, itemBean));
            return;
        }

        //网络不可用直接回调
        if (!NetworkUtils.isNetworkConnected(BasicConfig.getInstance().getAppContext())) {
            if (this.listener != null)
                this.listener.onDataProcess(new ProcessEvent(8, 100, itemBean));
            return;
        }

        if (this.listener != null)
            this.listener.onDataProcess(new ProcessEvent(2, 0, itemBean));

        //先下载再解压
        MLog.info("FetchMaterialZipHelper", "startDownload downloadEffectData");
        DownloadMgr.getIns().downloadWithProgress(itemBean.getEffectBean().url, GameStorage.getZipPath(itemBean.getEffectBean().md5))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileInfo -> {
                    if (fileInfo.mIsDone) {
                        // 下载完成
                        itemBean.zipPath = fileInfo.mFile.getAbsolutePath();
                        if (this.listener != null)
                            this.listener.onDataProcess(new ProcessEvent(5, 0, itemBean));

                        unzipEffect(itemBean);
                    } else {
                        int progeress = fileInfo.mProgress;
                        int step = progeress - itemBean.progress;
                        if (step > 2) {
                            itemBean.progress = progeress;
                            if (this.listener != null)
                                this.listener.onDataProcess(new ProcessEvent(3, 0, itemBean));
                        }
                    }
                }, throwable -> {
                    MLog.error("FetchMaterialZipHelper", "startDownload onError:", throwable);
                    if (this.listener != null)
                        this.listener.onDataProcess(new ProcessEvent(8, 101, itemBean));
                });
    }

    private void unzipEffect(EffectItem2 itemBean) {
        Flowable.just(itemBean).subscribeOn(Schedulers.io())
                .map(new Function<EffectItem2, String>() {
                    @Override
                    public String apply(EffectItem2 effectItem2) throws Exception {
                        return unzipEffectFile(effectItem2);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        MLog.info("FetchMaterialZipHelper", "startUnzip path:" + path);
                        itemBean.unzipPath = path;
                        if (listener != null) {
                            listener.onDataProcess(new ProcessEvent(7, 0, itemBean));
                        }
                    }
                }, e -> {
                    e.printStackTrace();
                    MLog.error("FetchMaterialZipHelper", "startUnzip onError:" + e.getMessage());
                    //解压失败后删除对应游戏资源目录
                    FileUtil2.deleteDir(GameStorage.getUnzipPath(itemBean.getEffectBean().md5), true);
                    if (listener != null) {
                        listener.onDataProcess(new ProcessEvent(8, 102, itemBean));
                    }
                });

    }

    /**
     * Tries FileUtil.unzip twice when the first attempt throws IOException or returns null. If the
     * second attempt also gives null, reading file.length throws NullPointerException; inside
     * unzipEffect that goes to the error branch, which deletes the directory and sends code 102.
     */
    public static String unzipEffectFile(EffectItem2 effectItem) {
        String unzipPath = GameStorage.getUnzipPath(effectItem.getEffectBean().md5);
        File[] file = null;
        try {
            file = FileUtil.unzip(effectItem.zipPath, unzipPath, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 第一次解压失败时重试一次
        if(file == null) {
            try {
                file = FileUtil.unzip(effectItem.zipPath, unzipPath, "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The count is the number of File entries the unzip call returned, adjusted below in the
        // same way as for games.
        int unzipFileCount = file.length;
        MLog.info("FetchMaterialZipHelper", "unzipFile path:" + unzipPath + " unzipFileCount:" + unzipFileCount);
        if (!new File(GameStorage.getContentPath(effectItem.getEffectBean().md5)).exists()) {
            unzipFileCount++;
        } else {
            MLog.info("FetchMaterialZipHelper", "Check File Exists! No Need increment");
        }

        //记录每个zip解压后的文件数，用于文件完整性校验
        GameStorage.saveUnzipFileCount(effectItem.getEffectBean().md5, unzipFileCount);

        return unzipPath;
    }

    /**
     * True only if the zip file exists, a count was saved for this md5, and that count equals the
     * current file count of the unzip directory. A deleted or added file therefore forces a new
     * download.
     */
    private boolean isGameReady(GameItem itemBean) {
        return FileUtil.isFileExist(itemBean.zipPath) &&
                GameStorage.hasUnzipFileCount(itemBean.getGameBean().md5) &&
                (GameStorage.getUnzipFileCount(itemBean.getGameBean().md5) == GameStorage.getFileCount(GameStorage.getUnzipPath(itemBean.getGameBean().md5)));
    }

    private boolean isEffectReady(EffectItem2 itemBean) {
        return FileUtil.isFileExist(itemBean.zipPath) &&
                GameStorage.hasUnzipFileCount(itemBean.getEffectBean().md5) &&
                (GameStorage.getUnzipFileCount(itemBean.getEffectBean().md5) == GameStorage.getFileCount(GameStorage.getUnzipPath(itemBean.getEffectBean().md5)));
    }

    /**
     * Non-static inner class, so instances belong to a helper. Each constructor sets exactly one
     * of item and effectItem; the other stays null. The code is 0 except in failure events, where
     * it is 100, 101 or 102.
     */
    public class ProcessEvent {
        @State
        public int type;
        public GameItem item;
        public EffectItem2 effectItem;
        public int code;

        public ProcessEvent(@State int type, int code,GameItem itemBean) {
            this.type = type;
            this.code = code;
            this.item = itemBean;
        }

        public ProcessEvent(@State int type, int code,EffectItem2 itemBean) {
            this.type = type;
            this.code = code;
            this.effectItem = itemBean;
        }
    }

    /**
     * Ready, no-network and start events are delivered on the caller's thread; download, progress
     * and unpack events are delivered on the main thread.
     */
    public interface OnDataProcessListener {
        void onDataProcess(ProcessEvent event);
    }
}
