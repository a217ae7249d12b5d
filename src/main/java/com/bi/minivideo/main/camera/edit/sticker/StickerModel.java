/*
 * Loads sticker data from the repository and turns it into groups, sticker items and a per-group
 * index. loadFromRemote fetches on an I/O thread, handles results on the main thread, caches the
 * response and applies it. applyStickerData rebuilds the lists and starts downloads for stickers
 * not yet downloaded. The registered dataBackListener is told with code 3 from here, while the
 * cache-path consumers call applyStickerData themselves and report 2.
 */
package com.bi.minivideo.main.camera.edit.sticker;

import android.os.Environment;
import android.util.SparseArray;

import com.bi.minivideo.main.camera.edit.repo.EffectRepository;
import com.bi.minivideo.main.camera.edit.sticker.bean.EffectItem2;
import com.bi.minivideo.main.camera.edit.sticker.bean.StickerCacheHelper;
import com.bi.minivideo.main.camera.edit.sticker.data.StickerDataResponse;
import com.bi.minivideo.main.camera.edit.sticker.bean.StickerGroup;
import com.bi.minivideo.main.camera.edit.sticker.bean.StickerItemInfo;
import com.bi.minivideo.main.camera.record.game.preload.FetchMaterialZipHelper;
import com.dralavo.commonutil.util.FP;
import com.yy.mobile.util.log.MLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerModel {

    OnStickerDataBackListener dataBackListener;

    StickerDataResponse stickerData;

    private List<EffectItem2> stickers = new ArrayList<>();
    private List<StickerGroup> groups = new ArrayList<>();
    /**
     * Sticker items keyed by group id; groups without stickers get no entry.
     */
    private SparseArray<List<EffectItem2>> stickersByGroup = new SparseArray<>();
    private FetchMaterialZipHelper zipHelper = new FetchMaterialZipHelper();

    public static String getCameraDir() {
        // java.io.File normalizes the doubled separator, so the result is the .camera folder under
        // external storage.
        String resDir = Environment.getExternalStorageDirectory() + "//.camera";
        File savePath = new File(resDir);
        // Creates missing parent folders too; the path is returned whether or not mkdirs succeeds.
        if (!savePath.exists()) {
            savePath.mkdirs();
        }
        return savePath.getAbsolutePath();
    }

    final void loadFromRemote() {
        MLog.info("StickerModel", "loadFromRemote");
        requestStickerData(new StickerDataResultListener() {
            @Override
            public void onSuccess(StickerDataResponse s) {
                MLog.debug("StickerModel", "EffectData:" + s);
                // The response is stored, cached and applied before the listener is told, so the
                // model is already updated when the listener runs.
                stickerData = s;
                StickerCacheHelper.saveToCache(s, "sticker");
                applyStickerData(s);

                if (dataBackListener != null) {
                    dataBackListener.onDataBack(stickerData, 3);
                }
            }

            @Override
            public void onError(String errMsg) {
                MLog.error("StickerModel", "EffectData:" + errMsg);
                // Errors are only passed to the listener; no cache fallback happens here.
                if (null != dataBackListener) {
                    dataBackListener.onError(3);
                }
            }
        });
    }

    /**
     * Each call starts a new subscription; results and errors arrive on the main thread, and a
     * null listener just drops them.
     */
    public void requestStickerData(StickerDataResultListener dataResultListener) {
        EffectRepository.getInstance().loadStickers()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(effectData -> {
                MLog.info("StickerModel", "effectData:" + effectData);
                if (null != dataResultListener) {
                    dataResultListener.onSuccess(effectData);
                }
            }, throwable -> {
                throwable.printStackTrace();
                MLog.error("StickerModel", "effectData:" + throwable.getMessage());
                if (null != dataResultListener) {
                    // getMessage can be null, so the listener may receive a null message.
                    dataResultListener.onError(throwable.getMessage());
                }
            });
    }

    public void downloadSticker(EffectItem2 effectItem, FetchMaterialZipHelper.OnDataProcessListener onDataProcessListener) {
        // Delegates to the shared zip helper; applyStickerData passes a null listener.
        zipHelper.downloadEffect(effectItem, onDataProcessListener);
    }

    /**
     * <p> 处理解析的贴纸数据结果
     * </p>
     *
     */
    void applyStickerData(StickerDataResponse response) {
        // The sticker list and group index are cleared on every call, even for a null or empty
        // response.
        if (!FP.empty(this.stickers)) {
            this.stickers.clear();
        }
        if (!FP.empty(this.stickersByGroup)) {
            this.stickersByGroup.clear();
        }
        // Groups are rebuilt only when the response has groups; otherwise the previous groups
        // remain.
        if (response != null && !FP.empty(response.groups)) {
            List<StickerDataResponse.StickerGroupInfo> groupInfos = response.groups;
            if (!FP.empty(groups)) {
                groups.clear();
            }
            for (StickerDataResponse.StickerGroupInfo groupInfo : groupInfos) {
                StickerGroup group = new StickerGroup();
                StickerDataResponse.StickerGroupInfo baseInfo = groupInfo;
                group.setGroupId(baseInfo.groupId);
                group.setInfo(baseInfo);
                groups.add(group);
            }
            // A second pass builds the sticker items for each group; groups with empty sticker
            // lists are skipped.
            for (StickerDataResponse.StickerGroupInfo groupInfo : groupInfos) {
                List<StickerItemInfo> stickerItemInfos = groupInfo.stickers;
                if (!FP.empty(stickerItemInfos)) {
                    List<EffectItem2> items = new ArrayList<>();
                    for (int ii = 0; ii < stickerItemInfos.size(); ii++) {
                        EffectItem2 item = new EffectItem2();
                        StickerItemInfo info = stickerItemInfos.get(ii);
                        item.groupId = groupInfo.groupId;
                        item.setInfo(info);
                        item.id = info.id;
                        item.selected = false;
                        // 0: not downloaded, 2: downloaded
                        item.state = 0;
                        // May change the state set above, and the checks below use the result.
                        StickerCacheHelper.updateDownloadState(item, info);
                        if (item.id < 0) { // for debug
                            item.state = 2;
                            item.path = StickerModel.getCameraDir() + File.separator + "debug";
                        }
                        items.add(item);
                        // An item left at state 0 starts a download right away with no listener;
                        // one at state 2 gets its unzip folder as its path; other states are left
                        // as they are.
                        if (item.state == 0) {
                            downloadSticker(item, null);
                        } else if (item.state == 2) {
                            item.path = FetchMaterialZipHelper.getUnzipDir(item);
                        }
                    }

                    this.stickers.addAll(items);
                    // A repeated group id replaces the earlier map entry, while the flat list
                    // keeps both groups' stickers.
                    this.stickersByGroup.put(groupInfo.groupId, items);
                }
            }
        }
    }

    /**
     * <p> 贴纸信息请求监听
     * </p>
     *
     */
    public interface StickerDataResultListener {
        void onSuccess(StickerDataResponse response);

        void onError(String errorMsg);
    }

    /**
     * <p> 贴纸信息回调监听
     * </p>
     *
     */
    public interface OnStickerDataBackListener {

        void onError(int from);

        /**
         * Called with 2 after a cache load and 3 after a remote load.
         */
        void onDataBack(StickerDataResponse effectResponse, int from);
    }
}
