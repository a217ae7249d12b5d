/*
 * Uploads a list of comment media items (images and videos) and gathers each item's outcome into
 * two tables, then reports the result through the overridable onAllDone hook. run walks the list.
 * Already-hosted images become finished items straight away, local images are uploaded either
 * directly or after compression, and videos go through UploadTaskHelper. Loader callbacks,
 * received because the class is the IDownloadListener, map the reported url back to its item,
 * build a ContentItem and post a message to resultHandler, which records it. startUpload clears
 * the result tables and resets the cancel flag before scheduling run; cancel sets the flag and
 * cancels loader work it can map back to an item.
 */
package com.duowan.bi.biz.comment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.duowan.bi.biz.comment.bean.CommentMediaItem;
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
import com.facebook.common.util.UriUtil;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public class CommentUploadTask extends Thread implements IDownloadListener {
    protected long createTime;
    /**
     * Source items; their order is the order collectItems returns uploaded items in.
     */
    protected ArrayList<CommentMediaItem> comments;
    /**
     * Successful results keyed by the item's local path, which is the "path" Bundle value sent by
     * sendItemResult.
     */
    private Hashtable<String, ContentItem> uploadedItems;
    /**
     * Despite its name, this holds only failed items, keyed by local path.
     */
    private Hashtable<String, CommentMediaItem> finishedComments;
    protected boolean cancelled = false;

    /**
     * Maps an image's original local path to the absolute path of its compressed copy; it is kept
     * across startUpload calls so a file is compressed only once.
     */
    private Hashtable<String, String> localToRemoteUrls;

    /**
     * Handler() with no Looper binds to the looper of the thread that constructs the task, so
     * every table update below runs on that one thread whatever thread the loader calls back on.
     */
    protected Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean success = true;

            // A failure whose url matched no item arrives with a null obj and is not recorded, so
            // that item is never counted toward completion.
            if (msg.what == 0) { // 上传失败
                CommentMediaItem cmi = (CommentMediaItem) msg.obj;
                if (cmi != null) {
                    finishedComments.put(cmi.getLocalPath(), cmi);
                }
            } else if (msg.what == 1) {
                ContentItem item = (ContentItem) msg.obj;
                if (item != null) {
                    Bundle data = msg.getData();
                    String uri = data.getString("path");
                    uploadedItems.put(uri, item);
                }
            }

            // Example: with 3 items, 2 uploaded and 1 failed gives 2 + 1 == 3, so onAllDone(false,
            // ...) is called. Items that share a local path share one key and count once.
            if (isAllDone()) {
                if (uploadedItems.size() != comments.size()) {
                    success = false;
                }
                onAllDone(success, uploadedItems, finishedComments);
            }
        }
    };

    private boolean isAllDone() {
        return (uploadedItems.size() + finishedComments.size()) == comments.size();
    }

    public CommentUploadTask(ArrayList<CommentMediaItem> comments) {
        this.comments = comments;
        this.createTime = System.currentTimeMillis();
        this.uploadedItems = new Hashtable<String, ContentItem>();
        this.finishedComments = new Hashtable<String, CommentMediaItem>();
        this.localToRemoteUrls = new Hashtable<String, String>();
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public void onLoadingStarted(String url) {
    }

    /**
     * imageUri carries the server's response body; for an image it is parsed for the picture
     * address, and for a video it is parsed as JSON.
     */
    @Override
    public void onLoadingComplete(String url, String imageUri) {
        if (cancelled) {
            return;  // 已经停止
        }
        ContentItem item = null;
        CommentMediaItem cmi = findComment(url);
        if (cmi != null) {
            onProgress(cmi.getLocalPath(), 100);

            // Source type 0 is an image and 1 is a video; any other type reaches sendItemResult
            // with a null item, which the handler ignores.
            switch (cmi.getSourceType()) {
                case 0:
                    //图片
                    String imgAddr = CommonUtils.parseUploadImageUrl(imageUri);
                    if (TextUtils.isEmpty(imgAddr)) {
                        onLoadingFailed(url, "数据上传有误");
                        return;
                    }
                    item = new ContentItem();
                    item.sPicUrl = imgAddr;
                    item.iContentType = 1;
                    break;

                case 1:
                    //视频
                    if (TextUtils.isEmpty(imageUri)) {
                        onLoadingFailed(url, "数据上传有误");
                        return;
                    }
                    try {
                        // Only ret == 0 counts as success. Fields that are missing become null or
                        // 0, and custom_cover is used as both the cover and the original picture
                        // URL.
                        JSONObject jo = new JSONObject(imageUri);
                        int ret = jo.has("ret") ? jo.getInt("ret") : -1;
                        if (ret == 0) {
                            VideoBase vb = new VideoBase();
                            String imgVide = jo.has("video") ? jo.getString("video") : null;
                            vb.sVideoUrl = imgVide;
                            int duration = jo.has("duration") ? jo.getInt("duration") : 0;
                            vb.iDuration = duration;
                            int width = jo.has("width") ? jo.getInt("width") : 0;
                            vb.iWidth = width;
                            int height = jo.has("height") ? jo.getInt("height") : 0;
                            vb.iHeight = height;

                            String md5 = jo.has("md5") ? jo.getString("md5") : null;
                            vb.sMD5 = md5;
                            imgAddr = jo.has("custom_cover") ? jo.getString("custom_cover") : null;
                            vb.sCoverUrl = imgAddr;
                            vb.sOrigPicUrl = imgAddr;
                            item = new ContentItem();
                            item.iContentType = 2;
                            item.tVideo = vb;
                        } else {
                            onLoadingFailed(url, "数据上传有误");
                            return;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        onLoadingFailed(url, "数据上传有误");
                        return;
                    }

                    break;
            }
            // The result is keyed by the local path, not by the callback url, so a compressed
            // upload is still stored under its original file.
            sendItemResult(item, cmi.getLocalPath());
        } else {
            onLoadingFailed(url, "数据上传有误");
        }
    }

    @Override
    public void onLoadingFailed(String url, String failMsg) {
        if (cancelled) {
            return;  // 已经停止
        }
        CommentMediaItem cmi = findComment(url);
        Message msg = resultHandler.obtainMessage();
        msg.what = 0;
        msg.obj = cmi;
        resultHandler.sendMessage(msg);
    }

    @Override
    public void onLoadingProgressUpdate(String url, int progress) {
        // Progress is not gated on cancelled, so updates can still reach onProgress after cancel.
        CommentMediaItem cmi = findComment(url);
        if (cmi != null) {
            onProgress(cmi.getLocalPath(), progress);
        }
    }

    @Override
    public void run() {
        // A null or empty list reports success at once and calls onAllDone directly on this thread
        // rather than through the handler.
        if (comments != null && comments.size() > 0) {
            File file = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);

            // Without a cache directory nothing can be compressed, so the whole batch fails before
            // any upload starts.
            if (file == null) {
                onAllDone(false, uploadedItems, finishedComments);
                return;
            }
            // Both upload endpoints are resolved once per run for the current user id.
            String imgAddr = UploadResourceUtil.getUploadUrl(UserModel.getUid(), ResType.PICTURE);
            String VideoAddr = UploadResourceUtil.getUploadUrl(UserModel.getUid(), ResType.VIDEO);
            for (int i = 0; i < comments.size(); i++) {
                // Cancellation is checked between items; uploads that have already started are
                // stopped only by cancel().
                if (cancelled) {
                    return;  // 已经停止
                }
                final CommentMediaItem cmi = comments.get(i);
                final String localPath = cmi.getLocalPath();
                if (cmi.getSourceType() == 0) {
                    // 图片
                    if (!UriUtil.isLocalFileUri(cmi.getLocalUri())) {
                        ContentItem item = new ContentItem();
                        item.iContentType = 1;
                        item.sPicUrl = cmi.getLocalPath();
                        sendItemResult(item, item.sPicUrl);
                        continue;
                    }

                    // Files that UrlStringUtils marks as uncompressible are uploaded as they are.
                    if (UrlStringUtils.isUncompressible(localPath)) {
                        FileLoader.INSTANCE.uploadFile(localPath, imgAddr, false, this);
                    } else {
                        // 路径转换
                        String rUrl = localToRemoteUrls.get(localPath);
                        if (TextUtils.isEmpty(rUrl)) {
                            try {
                                // 压缩前短暂休眠
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Compression writes into the cache directory and reports back through
                            // the listener; the upload starts only from onSuccess or onError.
                            ImageCompressor.compress(new File(localPath), file)
                                    .launch(new OnCompressListener<File, File>() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(File source, final File result) {
                                            if (cancelled) {
                                                return;
                                            }
                                            // The mapping is stored before the upload so that a
                                            // loader callback carrying the compressed file's path
                                            // can be matched back by findCommentByUrl.
                                            localToRemoteUrls.put(localPath, result.getAbsolutePath());
                                            FileLoader.INSTANCE.uploadFile(result.getAbsolutePath(), imgAddr, false, CommentUploadTask.this);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // If compression fails, the original file is uploaded
                                            // instead of failing the item.
                                            FileLoader.INSTANCE.uploadFile(localPath, imgAddr, false, CommentUploadTask.this);
                                        }
                                    });
                        } else {
                            FileLoader.INSTANCE.uploadFile(rUrl, imgAddr, false, this);
                        }
                    }
                } else if (cmi.getSourceType() == 1) {
                    // 视频上传
                    UploadTaskHelper.INSTANCE.uploadFile(localPath, false, this);
                }
            }
        } else {
            onAllDone(true, uploadedItems, finishedComments);
        }
    }

    /**
     * Builds the same what == 1 message that onLoadingComplete produces, so items that skip
     * uploading still count toward completion.
     */
    private void sendItemResult(ContentItem item, String path) {
        // 使用Handler，将回调还原到原线程
        Message msg = resultHandler.obtainMessage();
        msg.what = 1;
        Bundle data = new Bundle();
        data.putString("path", path);
        msg.setData(data);
        msg.obj = item;
        resultHandler.sendMessage(msg);
    }

    /**
     * Looks for a compressed-copy match first and then for an exact local-path match; an empty or
     * null url yields null, which the handler drops.
     */
    private CommentMediaItem findComment(String url) {
        CommentMediaItem cmi = null;
        if (!TextUtils.isEmpty(url)) {
            cmi = findCommentByUrl(url);
            if (cmi == null) {
                for (int i = 0; i < comments.size(); i++) {
                    CommentMediaItem cm = comments.get(i);
                    if (url.equals(cm.getLocalPath())) {
                        cmi = cm;
                        break;
                    }
                }
            }
        }
        return cmi;
    }

    /**
     * If several items map to the same compressed path, the last one in list order wins.
     */
    private CommentMediaItem findCommentByUrl(String rUrl) {
        CommentMediaItem cMI = null;
        for (CommentMediaItem cm : comments) {
            if (localToRemoteUrls.containsKey(cm.getLocalPath())) {
                String rM = localToRemoteUrls.get(cm.getLocalPath());
                if (rUrl.equals(rM)) {
                    cMI = cm;
                }
            }
        }
        return cMI;
    }

    /**
     * 开始上传
     */
    public void startUpload() {
        // The result tables are reset, but localToRemoteUrls is not, so a retry reuses earlier
        // compressed files.
        this.uploadedItems.clear();
        this.finishedComments.clear();
        this.cancelled = false;
        TaskExecutor.execute(this);
    }

    /**
     * Type 1 needs a non-empty picture URL and type 2 needs a video with a non-empty URL; any
     * other type is invalid. A video whose response lacked "video" is therefore dropped here.
     */
    protected boolean isValidItem(ContentItem item) {
        boolean valid = false;
        switch (item.iContentType) {
            case 1:
                if (!TextUtils.isEmpty(item.sPicUrl)) {
                    valid = true;
                }
                break;
            case 2:
                if (item.tVideo != null && !TextUtils.isEmpty(item.tVideo.sVideoUrl)) {
                    valid = true;
                }
                break;
        }
        return valid;
    }

    /**
     * The parameter shadows the field. Items are returned in list order, and failed or invalid
     * ones are skipped silently.
     */
    protected ArrayList<ContentItem> collectItems(Hashtable<String, ContentItem> uploadedItems) {
        ArrayList<ContentItem> items = new ArrayList<ContentItem>();
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                CommentMediaItem cmi = comments.get(i);
                ContentItem item = uploadedItems.get(cmi.getLocalPath());
                if (item != null && isValidItem(item)) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * The call is idempotent. Once cancelled is set, later loader callbacks return early, so the
     * handler receives nothing more.
     */
    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        for (int i = 0; i < comments.size(); i++) {
            CommentMediaItem cmi = comments.get(i);
            switch (cmi.getSourceType()) {
                // Images are cancelled by their compressed path, so an image that has no mapping,
                // such as one uploaded uncompressed, is not cancelled here.
                case 0:
                    String remoteUrl=getRemoteUrl(cmi.getLocalPath());
                    if(!TextUtils.isEmpty(remoteUrl))
                    {
                        FileLoader.INSTANCE.cancel(remoteUrl);
                    }
                    break;
                case 1:
                    FileLoader.INSTANCE.cancel(cmi.getLocalPath());
                    break;
            }
        }
    }

    private String getRemoteUrl(String localPath) {
        String remoteUrl=null;
        if(localToRemoteUrls.containsKey(localPath))
        {
            remoteUrl=localToRemoteUrls.get(localPath);
        }
        return remoteUrl;
    }

    /**
     * Hook for subclasses; it is called from loader callbacks and may run off the handler thread.
     */
    protected void onProgress(String localPath, int progress) {

    }

    /**
     * Receives the live tables rather than copies, so they change if startUpload runs again.
     */
    protected void onAllDone(boolean success, Hashtable<String, ContentItem> uploadedItems, Hashtable<String, CommentMediaItem> finishedComments) {

    }
}
