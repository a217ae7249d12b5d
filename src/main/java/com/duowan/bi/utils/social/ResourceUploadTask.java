/*
 * Uploads a list of selected pictures and videos and reports when each one has settled. run()
 * walks the list. Pictures (type 1) are compressed into a cache directory unless already
 * compressed or exempt, then sent to a picture upload URL; videos (type 2) go through
 * UploadTaskHelper. The loader calls back into this object as its listener, and each completion or
 * failure is posted to messageHandler, which records it in uploadedItems or failedResources by
 * original path. When the two tables together cover every resource, onUploadFinished fires;
 * subclasses override it and onUploadProgress to act on the results.
 */
package com.duowan.bi.utils.social;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.duowan.bi.biz.discovery.bean.PostSelectedResourceBean;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ResType;
import com.duowan.bi.utils.UploadResourceUtil;
import com.duowan.bi.utils.UploadTaskHelper;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.VideoBase;
import com.duowan.compresser.luban.ImageCompressor;
import com.duowan.compresser.luban.OnCompressListener;
import com.google.gson.Gson;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Results are funneled through messageHandler, so both tables are changed only on that handler's
 * thread.
 */
public class ResourceUploadTask extends Thread implements IDownloadListener {

    /**
     * Milliseconds at construction; used as the task identifier in listener callbacks and in
     * equality.
     */
    protected long taskId;

    protected Handler callbackHandler;

    private Hashtable<String, ContentItem> uploadedItems;

    private Hashtable<String, PostSelectedResourceBean> failedResources;

    /**
     * Once cancel() sets this, loader callbacks and the remaining loop iterations return early, so
     * onUploadFinished is not reached for this task.
     */
    protected boolean cancelled = false;

    protected Gson gson;

    // what 0: a resource failed to upload; what 1: a resource was uploaded
    protected Handler messageHandler = new Handler() {

        // Built with the no-argument Handler constructor, so it is bound to the Looper of the
        // thread that constructs the task and handles each message there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    PostSelectedResourceBean res = (PostSelectedResourceBean) msg.obj;
                    if (res != null) {
                        // Failures are keyed by original path. A null resource (an unmatched URI)
                        // is not stored, but it still triggers the completion check below.
                        failedResources.put(res.mPath, res);
                    }
                    break;
                case 1:
                    ContentItem item = (ContentItem) msg.obj;
                    if (item != null) {
                        Bundle data = msg.getData();
                        // The path travels in the Bundle because obj already holds the item.
                        String path = data.getString("path");
                        uploadedItems.put(path, item);
                    }
                    break;
            }
            // Checked after every message, and success means nothing failed. For example, 3
            // resources with 2 uploaded and 1 failed gives 2+1 == 3, so the task finishes with
            // success false.
            if (isAllFinished()) {
                LogUtil.log((Object) "isUploadResComplete");
                onUploadFinished(uploadedItems.size() == resources.size(), uploadedItems, failedResources);
            }
        }
    };

    protected String text;

    protected ArrayList<PostSelectedResourceBean> resources;

    public ResourceUploadTask(Handler callbackHandler, String text, ArrayList<PostSelectedResourceBean> resources) {
        this.text = text;
        this.resources = resources;
        this.callbackHandler = callbackHandler;
        taskId = System.currentTimeMillis();
        uploadedItems = new Hashtable<>();
        failedResources = new Hashtable<>();
        gson = new Gson();
    }

    /**
     * The task is finished when the recorded results, uploaded plus failed, add up to the number
     * of resources.
     */
    private boolean isAllFinished() {
        LogUtil.log((Object) ("success: " + uploadedItems.size() + "; failed: " + failedResources.size() + "; total: " + resources.size()));
        return uploadedItems.size() + failedResources.size() == resources.size();
    }

    public long getTaskId() {
        return taskId;
    }

    @Override
    public void onLoadingStarted(String imageUri) {
    }

    @Override
    public void onLoadingComplete(String imageUri, String json) {
        // Ignored after cancel, so a late response neither updates the tables nor ends the task.
        if (cancelled) {
            return;
        }
        LogUtil.log((Object) json);
        PostSelectedResourceBean res = findResource(imageUri);
        if (res != null) {
            // Progress is set to 100 before parsing, even if the response then proves invalid.
            onUploadProgress(res.mPath, 100);
            boolean isSuccess = true;
            String errorMsg = "数据上传有误";
            ContentItem item = null;
            // For a picture, the response must yield an uploaded file name from
            // CommonUtils.parseUploadedUrl, which becomes the item's picture URL.
            if (res.mType == 1) {
                String filename = CommonUtils.parseUploadedUrl(json);
                if (!TextUtils.isEmpty(filename)) {
                    item = new ContentItem();
                    item.sPicUrl = filename;
                    item.iContentType = 1;
                } else {
                    isSuccess = false;
                }
            } else if (res.mType == 2) {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        // For a video, the JSON is mapped onto a VideoBase. A non-zero ret or a
                        // parse exception marks the upload failed even when an item was already
                        // built.
                        VideoUploadResultBean result = gson.fromJson(json, VideoUploadResultBean.class);
                        VideoBase video = new VideoBase();
                        video.sVideoUrl = result.video;
                        video.iDuration = result.duration;
                        video.iWidth = result.width;
                        video.iHeight = result.height;
                        video.sMD5 = result.md5;
                        video.sCoverUrl = result.custom_cover;
                        item = new ContentItem();
                        item.iContentType = 2;
                        item.tVideo = video;
                        if (result.ret != 0) {
                            isSuccess = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isSuccess = false;
                    }

                } else {
                    isSuccess = false;
                }
            }
            if (isSuccess) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 1;
                Bundle data = new Bundle();
                data.putString("path", res.mPath);
                msg.setData(data);
                msg.obj = item;
                messageHandler.sendMessage(msg);
            } else {
                // An invalid response is rerouted as a failure, so each resource is counted once.
                // The error text is not kept.
                onLoadingFailed(imageUri, errorMsg);
            }
        }
    }


    @Override
    public void onLoadingFailed(String imageUri, String failReason) {
        if (cancelled) {
            return;
        }
        PostSelectedResourceBean res = findResource(imageUri);
        // A message is sent even when findResource returns null, so the completion check still
        // runs.
        Message msg = messageHandler.obtainMessage();
        msg.what = 0;
        msg.obj = res;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onLoadingProgressUpdate(String imageUri, int progress) {
        PostSelectedResourceBean res = findResource(imageUri);
        if (res != null) {
            onUploadProgress(res.mPath, progress);
        }
    }

    @Override
    public void run() {
        // A null or empty list finishes at once with success true and empty tables.
        if (resources != null && resources.size() > 0) {
            final File compressCacheDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
            // Without a cache directory for compressed images, nothing is uploaded and the task
            // fails right away.
            if (compressCacheDir == null) {
                onUploadFinished(false, uploadedItems, failedResources);
            } else {
                final String imgUrl = UploadResourceUtil.getUploadUrl(UserModel.getUid(), ResType.PICTURE);
                UploadResourceUtil.getUploadUrl(UserModel.getUid(), ResType.VIDEO);
                for (int i = 0; i < resources.size(); i++) {
                    if (cancelled) {
                        return;
                    }
                    final PostSelectedResourceBean res = resources.get(i);
                    // A picture that already has a compressed path is uploaded as is. Otherwise it
                    // is compressed first, unless UrlStringUtils reports that its path needs no
                    // compression.
                    if (res.mType == 1) {
                        if (TextUtils.isEmpty(res.mCompressPath)) {
                            if (UrlStringUtils.needsNoCompression(res.mPath)) {
                                res.mCompressPath = res.mPath;
                                FileLoader.INSTANCE.uploadFile(res.mCompressPath, imgUrl, false, this);
                            } else {
                                try {
                                    Thread.sleep(5);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Compression is asynchronous. On success the compressed file is
                                // uploaded; on error the original path is copied into
                                // mCompressPath and uploaded, so findResource can still match the
                                // response.
                                ImageCompressor.compress(new File(res.mPath), compressCacheDir).launch(new OnCompressListener<File, File>() {

                                    @Override
                                    public void onSuccess(File source, File result) {
                                        if (cancelled) {
                                            return;
                                        }
                                        res.mCompressPath = result.getAbsolutePath();
                                        FileLoader.INSTANCE.uploadFile(res.mCompressPath, imgUrl, false, ResourceUploadTask.this);
                                    }

                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        res.mCompressPath = res.mPath;
                                        FileLoader.INSTANCE.uploadFile(res.mCompressPath, imgUrl, false, ResourceUploadTask.this);
                                    }
                                });
                            }
                        } else {
                            FileLoader.INSTANCE.uploadFile(res.mCompressPath, imgUrl, false, this);
                        }
                    } else if (res.mType == 2) {
                        // Videos skip compression and are sent through UploadTaskHelper instead of
                        // FileLoader.
                        UploadTaskHelper.INSTANCE.uploadFile(res.mPath, false, this);
                    }
                }
            }
        } else {
            onUploadFinished(true, uploadedItems, failedResources);
        }
    }

    /**
     * A repeat call does nothing. The first call cancels loader work for pictures that already
     * have a compressed path and for every video by its original path. A picture still being
     * compressed has no path to cancel, but its onSuccess checks the flag.
     */
    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        for (int i = 0; i < resources.size(); i++) {
            PostSelectedResourceBean res = resources.get(i);
            if (res.mType == 1) {
                if (!TextUtils.isEmpty(res.mCompressPath)) {
                    FileLoader.INSTANCE.cancel(res.mCompressPath);
                }
            } else if (res.mType == 2) {
                FileLoader.INSTANCE.cancel(res.mPath);
            }
        }
    }

    // Photos are matched by their compressed path, videos by their original path
    private PostSelectedResourceBean findResource(String imgUrl) {
        for (int i = 0; i < resources.size(); i++) {
            PostSelectedResourceBean res = resources.get(i);
            if (res.mType == 1) {
                if (imgUrl.equals(res.mCompressPath)) {
                    return res;
                }
            } else if (res.mType == 2) {
                if (res.mPath.equals(imgUrl)) {
                    return res;
                }
            }
        }
        return null;
    }

    /**
     * Only type 1 with a non-empty picture URL, or type 2 with a video and a non-empty video URL,
     * counts as valid.
     */
    protected boolean isItemValid(ContentItem item) {
        if (item.iContentType == 1) {
            return !TextUtils.isEmpty(item.sPicUrl);
        } else if (item.iContentType == 2) {
            return item.tVideo != null && !TextUtils.isEmpty(item.tVideo.sVideoUrl);
        }
        return false;
    }

    /**
     * Looks up each resource's item by its original path, keeping list order and dropping items
     * that fail isItemValid.
     */
    protected ArrayList<ContentItem> collectItems(Hashtable<String, ContentItem> uploadedItems) {
        ArrayList<ContentItem> contentItems = new ArrayList<>();
        if (resources != null) {
            for (int i = 0; i < resources.size(); i++) {
                ContentItem item = uploadedItems.get(resources.get(i).mPath);
                if (isItemValid(item)) {
                    contentItems.add(item);
                }
            }
        }
        return contentItems;
    }

    /**
     * Hooks for subclasses; the base task does nothing with progress or results.
     */
    protected void onUploadProgress(String path, int progress) {}

    protected void onUploadFinished(final boolean success,
                                    final Hashtable<String, ContentItem> uploadedItems,
                                    final Hashtable<String, PostSelectedResourceBean> failedResources) {}
}
