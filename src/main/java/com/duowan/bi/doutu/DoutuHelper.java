/*
 * Collects (type 1) and uncollects (type 2) emoticons for the current user and remembers, per
 * user, which local file maps to which server image id. collectEmoticon sends uncollects and
 * remote http/https images straight to StoreEmoticonDataRequest, and routes local files to
 * collectLocalPath. collectLocalPath uploads the file, takes the image id from the returned URL,
 * and registers it through UpdateEmoticonRequest. On success the path-to-id mappings and a
 * collected flag are written to or cleared from PrefUtil under signed keys. A path stays in
 * mLoadingList from the start of a request until collectCallback removes it and notifies the
 * listener.
 */
package com.duowan.bi.doutu;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.UpdateEmoticonRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.StoreEmoticonDataRequest;
import com.duowan.bi.proto.UpdateEmoticonRequest;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.UploadResourceUtil;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.util.PrefUtil;
import com.dralavo.commonutil.util.SignUtil;

import java.util.HashMap;

/**
 * The single enum constant makes one shared instance, so mLoadingList and the cached upload
 * settings are shared by every caller.
 */
public enum DoutuHelper {
    instance;

    /**
     * Filled lazily by uploadSrvUrl on first use; mUploadHeader is filled the same way by
     * uploadHeader.
     */
    private String mUploadSrvUrl = null;
    private HashMap<String, String> mUploadHeader = null;
    /**
     * Holds paths with a request in flight; key and value are the same path. Both entry points add
     * the path, collectCallback removes it, and isLoading reads it.
     */
    private HashMap<String, String> mLoadingList = new HashMap<>();


    /**
     * Reverse lookup from image id to local path; when no local path was stored for the id (for
     * example an image collected from a URL), nothing is cleared.
     */
    private static void clearLocalEmoticonCellect(long userId, String imgId) {
        String localPath = PrefUtil.getString(getImgIdToLocalPathKey(userId, imgId), null);
        if (!TextUtils.isEmpty(localPath)) {
            PrefUtil.putBoolean(getLocalPathToHadCollectKey(userId, localPath), false);
            PrefUtil.putString(getLocalPathToImgIdKey(userId, localPath), null);
            PrefUtil.putString(getImgIdToLocalPathKey(userId, imgId), null);
        }
    }

    /**
     * Every outcome of both entry points ends here; the path leaves mLoadingList before the
     * listener runs, so isLoading is already false inside the callback.
     */
    private void collectCallback(boolean success, String localPath, String imgId, int type, OnCollectListener listener) {
        mLoadingList.remove(localPath);
        if (listener != null) {
            listener.collectCallback(success, type, localPath, imgId);
        }
    }


    /**
     * Writes all three mappings so the local path can be found from the image id and the image id
     * from the path.
     */
    private static void collectLocalEmoticon(long userId, String localPath, String imgId) {
        PrefUtil.putBoolean(getLocalPathToHadCollectKey(userId, localPath), true);
        PrefUtil.putString(getLocalPathToImgIdKey(userId, localPath), imgId);
        PrefUtil.putString(getImgIdToLocalPathKey(userId, imgId), localPath);
    }

    public static String getCollectedImgIdByLocalPath(long userId, String localPath) {
        return PrefUtil.getString(getLocalPathToImgIdKey(userId, localPath), null);
    }

    /**
     * The three key builders differ only in the middle tag, so one user and one string give three
     * distinct keys; the user id prefix keeps the entries of different accounts apart.
     */
    public static String getImgIdToLocalPathKey(long userId, String imgId) {
        return SignUtil.sign(userId + "-imgidToLocalPath-" + imgId);
    }

    public static String getLocalPathToHadCollectKey(long userId, String localPath) {
        return SignUtil.sign(userId + "-localPathToHadCollect-" + localPath);
    }

    public static String getLocalPathToImgIdKey(long userId, String localPath) {
        return SignUtil.sign(userId + "-localPathToImg-" + localPath);
    }

    public static boolean isLocalImgHadCollectBefore(long userId, String localPath) {
        return PrefUtil.getBoolean(getLocalPathToHadCollectKey(userId, localPath), false);
    }

    public static void setLocalPathCollected(long userId, String localPath) {
        PrefUtil.putBoolean(getLocalPathToHadCollectKey(userId, localPath), true);
    }

    /**
     * Sends operation 2 for a collect and 4 for anything else. For a collect, only the first id in
     * the response list is stored. An empty list stores nothing but still reports success, and the
     * listener always gets the imgId passed in.
     */
    private void updateEmoticonImgLIst(final String localPath, final String imgId, final int type, final OnCollectListener listener) {
        final long userId = UserModel.getUid();
        UpdateEmoticonRequest.updateEmoticonImage(userId, DouTuUtils.buildStoreEmoticonTag(userId),
                imgId, (type == 1) ? 2 : 4, new ProtoCallback2() {
                    @Override
                    public void onResponse(ProtoResponse response) {
                        if (response != null && response.resultCode == ResponseCode2.SUCCESS) {
                            UpdateEmoticonRsp resutlt = response.getResponse(UpdateEmoticonRequest.class);
                            if (type == 1) {
                                if (resutlt != null) {
                                    if (resutlt.imgId != null && resutlt.imgId.size() > 0) {
                                        String imgUrl = resutlt.imgId.get(0);
                                        collectLocalEmoticon(userId, localPath, imgUrl);
                                    }
                                }
                            } else if (type == 2) {
                                clearLocalEmoticonCellect(userId, imgId);
                            }
                            collectCallback(true, localPath, imgId, type, listener);
                        } else {
                            collectCallback(false, localPath, imgId, type, listener);
                        }
                    }
                });
    }

    private HashMap<String, String> uploadHeader() {
        if (mUploadHeader == null) {
            mUploadHeader = UploadResourceUtil.getUploadHeaders();
        }
        return mUploadHeader;
    }

    private String uploadSrvUrl() {
        if (mUploadSrvUrl == null) {
            mUploadSrvUrl = UploadResourceUtil.getPictureUploadUrl();
        }
        return mUploadSrvUrl;
    }

    /**
     * A pic_type of 2 selects the GIF thumbnail; any other value selects the static thumbnail.
     */
    public static String urlFromData(DouTuHotImg data) {
        boolean isGif = data.pic_type == 2 ? true : false;
        return isGif ? data.fgif_thumb : data.fthumb;
    }

    /**
     * 本地图片的收藏，收藏的更新，取消收藏都用这个函数。
     *
     * @param type  本地图片：1 收藏；2 取消收藏；
     */
    public void collectEmoticon(final String imgId, final String path, final int type, OnCollectListener listener) {
        // An empty path is rejected the same way as a null one, before anything is marked as
        // loading.
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException();
        }
        mLoadingList.put(path, path);

        // && binds tighter than ||. An uncollect always goes to the server, and a collect goes
        // there only for an http or https URL. A collect of a file path such as /sdcard/a.jpg, or
        // any other type, goes to collectLocalPath.
        if (type == 2 || type == 1 && (URLUtil.isHttpUrl(path) || URLUtil.isHttpsUrl(path))) {
            final long userId = UserModel.getUid();
            // An uncollect sends an empty path, so the server call relies on imgId alone.
            StoreEmoticonDataRequest.storeEmoticonWithImage(userId, imgId, type, (type == 2) ? "" : path, new ProtoCallback2() {
                @Override
                public void onResponse(ProtoResponse response) {
                    if (response != null) {
                        if (response.resultCode == ResponseCode2.SUCCESS) {
                            // Local mappings are cleared only after a successful uncollect; a
                            // successful collect from a URL records nothing locally.
                            if(type == 2) {
                                clearLocalEmoticonCellect(userId, imgId);
                            }
                        }
                        collectCallback(response.resultCode == ResponseCode2.SUCCESS, path, imgId, type, listener);
                    } else {
                        collectCallback(false, path, imgId, type, listener);
                    }
                }
            });
        } else {
            collectLocalPath(path, type, listener);
        }
    }

    public void collectLocalPath(final String path, final int type, final OnCollectListener listener) {
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException();
        }
        // Also reached from collectEmoticon after the same put, which is harmless because the key
        // already exists.
        mLoadingList.put(path, path);

        if (type == 1) {
            final String url = uploadSrvUrl();
            HashMap<String, String> header = uploadHeader();
            // On upload failure the listener receives the local path in the imgId argument.
            FileLoader.INSTANCE.uploadFile(path, url, header, true, new IDownloadListener() {
                @Override
                public void onLoadingStarted(String uri) {
                }

                @Override
                public void onLoadingFailed(String uri, String url) {
                    collectCallback(false, path, path, type, listener);
                }

                @Override
                public void onLoadingComplete(String uri, String url) {
                    // With no logged-in user, the collect is reported as failed.
                    if (UserModel.getUid() == -1) {
                        collectCallback(false, path, path, type, listener);
                        return;
                    }
                    // The server image id is parsed from the URL the upload returns; an empty
                    // result is reported as a failed collect.
                    String imgId = CommonUtils.getImgIdFromUrl(url);
                    if (TextUtils.isEmpty(imgId)) {
                        collectCallback(false, path, imgId, type, listener);
                    } else {
                        updateEmoticonImgLIst(path, imgId, type, listener);
                    }
                }

                @Override
                public void onLoadingProgressUpdate(String uri, int progress) {

                }
            });
        } else {
            // For anything but a collect, the id stored at collect time is looked up. With none
            // stored there is nothing to remove on the server, so success is reported at once with
            // the path as imgId.
            String imgId = getCollectedImgIdByLocalPath(UserModel.getUid(), path);
            if (TextUtils.isEmpty(imgId)) {
                collectCallback(true, path, path, type, listener);
            } else {
                updateEmoticonImgLIst(path, imgId, type, listener);
            }
        }
    }


    public boolean isCollected(String path) {
        return false;
    }

    public boolean isLoading(String path) {
        return mLoadingList.containsKey(path);
    }

    /**
     * Failures from the upload path pass the local path as imgId, and an uncollect passes the id
     * it was given.
     */
    public interface OnCollectListener {
        /**
         * @param type 1 收藏； 2 取消；
         * @param imgId 本地图片: 表示收藏后图片ID
         */
        public void collectCallback(boolean success, int type, String localPath, String imgId);
    }


}
