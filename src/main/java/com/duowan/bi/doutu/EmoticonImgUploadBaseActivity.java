/*
 * Base for pages where the user picks local images into a grid and uploads them, leaving the use
 * of the result to subclasses through onUploadComplete. setImageGrid must be called first; it
 * installs EmoticonPkgBean.createDefaultList, whose first entry every loop here skips. The "完成"
 * right text calls startUpload, which counts the pictures to send, compresses non-GIFs on a
 * background thread and hands each file to FileLoader. Each FileLoader callback is posted to
 * uploadHandler, where onUploadFinished lowers the counter and, at zero, reports whether all
 * pictures were uploaded, the local-to-server URL map and how many are left. uploadedUrls carries
 * over between attempts until onDestroy.
 */
package com.duowan.bi.doutu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.doutu.bean.EmoticonPkgBean;
import com.duowan.bi.doutu.view.CreateEmoticonPkgItemView;
import com.duowan.bi.doutu.view.EmoticonAddImgGridView;
import com.duowan.bi.utils.BitmapLoader;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.NameValidator;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.UploadResourceUtil;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class EmoticonImgUploadBaseActivity extends BaseActivity implements IDownloadListener,
    CreateEmoticonPkgItemView.OnEmoticonClickListener {
    private EmoticonAddImgGridView imageGrid;
    /**
     * Cached on first use by getUploadUrl, which runs on the background thread.
     */
    private String uploadUrl = null;
    private HashMap<String, String> uploadParams = null;
    /**
     * Uploads in the current batch not yet reported back. A value above zero blocks a new batch
     * and the image selector.
     */
    private volatile int pendingUploads = 0;
    /**
     * Maps a local path to the server URL. Filled only by uploadHandler.
     */
    private HashMap<String, String> uploadedUrls = new HashMap<>();

    public void setImageGrid(EmoticonAddImgGridView grid) {
        imageGrid = grid;
        imageGrid.setActivity(this);
        imageGrid.setPictures(EmoticonPkgBean.createDefaultList(), true);
        imageGrid.setEmoticonClickListener(this);
    }

    @Override
    public void initData() {
        setRightText("完成");
        setBackIcon(R.drawable.ic_float_win_clear);
    }

    @Override
    public void onRightTextClick() {
        startUpload();
    }

    private synchronized void onUploadFinished() {
        // A failed compression also counts, so the batch can finish even when some files never
        // reach FileLoader.
        --pendingUploads;
        if (!hasPendingUploads()) {
            onUploadComplete(imageGrid.allUploaded(), uploadedUrls,
                imageGrid.getUnuploadCount());
        }
    }

    protected HashMap<String, String> getUploadedUrls() {
        return uploadedUrls;
    }

    protected boolean checkHasPictures() {
        // Needs at least one entry beyond the default first one.
        if (imageGrid == null || imageGrid.getPictures() == null ||
            imageGrid.getPictures().size() <= 1) {
            ToastUtil.showToastRes(R.string.upload_emoticon_pic_tip);
            return false;
        }
        return true;
    }

    protected boolean hasPendingUploads() {
        return pendingUploads > 0;
    }

    /**
     * 完成上传
     *
     * @param success    是否全部上传成功
     * @param uploadUrls 上传成功后服务器返回的链接.
     *                   KEY是本地图片的路径,VALUE是即是服务器返回的链接.
     *                   对于本地出错或者没有上传的图片,其VALUE为空
     * @param leftCount  未上传成功的图片数量.
     */
    protected abstract void onUploadComplete(boolean success, HashMap<String, String> uploadUrls, int leftCount);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 选择图片
        if (requestCode == 3889) {
            ArrayList<LocalResource> result = ResourceSelectorAPI.parseResult(
                resultCode, data);
            if (result != null && result.size() > 0) {
                ArrayList<EmoticonPkgBean> pictures = new ArrayList<>(
                    EmoticonPkgBean.createDefaultList());
                for (int i = 0; i < result.size(); ++i) {
                    String path = result.get(i).path;
                    // GIF图大于1.5M则不添加
                    if (UrlStringUtils.isGif(path)) {
                        File gifPic = new File(path);
                        // 1572864 bytes is 1.5 × 1024 × 1024, matching the tip. Each GIF over the
                        // limit is skipped with its own toast.
                        if (gifPic.length() >= 1572864L) {
                            ToastUtil.showToast("GIF图大小\n不能超过1.5M");
                            continue;
                        }
                    }
                    EmoticonPkgBean bean = new EmoticonPkgBean();
                    bean.path = result.get(i).path;
                    // GIFs are uploaded as they are. Other images are marked not ready, so
                    // startUpload compresses them first.
                    bean.readyToUpload = UrlStringUtils.isGif(result.get(i).path);
                    pictures.add(bean);
                }
                imageGrid.setPictures(pictures, true);
            }
        }
    }

    @Override
    public void onAddClick() {
        // The selector opens only when requestStoragePermission returns true and no upload is
        // running.
        if (PermissionUtils.requestStoragePermission(this, 0)) {
            if (!hasPendingUploads()) {
                imageGrid.openImageSelector();
            }
        }
    }

    @Override
    public void onDeleteClick(int position) {
        imageGrid.removeItem(position);
    }

    protected void cancelUploads() {
        // Zeroing the counter lets a new batch start, even though FileLoader callbacks may still
        // arrive.
        pendingUploads = 0;
        List<EmoticonPkgBean> pictures = imageGrid.getPictures();
        for (int i = 1; i < pictures.size(); ++i) {
            FileLoader.INSTANCE.cancel(pictures.get(i).path);
        }
    }

    protected void startUpload() {
        if (!hasPendingUploads()) {
            // Item states are reset before the scan. Pictures whose state is 4 are left out of the
            // batch.
            imageGrid.resetItemStates();
            final List<EmoticonPkgBean> pendingUploadPictures = new ArrayList<>();
            for (int i = 1; i < imageGrid.getPictures().size(); ++i) {
                if (imageGrid.getPictures().get(i).state != 4) {
                    pendingUploadPictures.add(imageGrid.getPictures().get(i));
                }
            }

            // The counter is set on the calling thread, before the background task starts, so
            // hasPendingUploads blocks a second batch at once.
            pendingUploads = pendingUploadPictures.size();

            if (pendingUploads > 0) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String url = getUploadUrl();
                        HashMap<String, String> params = getUploadParams();
                        File tempDir = CommonUtils
                            .getCacheDir(CommonUtils.CacheFileType.SdTemp);
                        for (int i = 0; i < pendingUploadPictures.size(); ++i) {
                            final EmoticonPkgBean pkgBean = pendingUploadPictures.get(i);
                            if (pkgBean.readyToUpload) {
                                FileLoader.INSTANCE.uploadFile(pendingUploadPictures.get(i).path, url, params, true,
                                    EmoticonImgUploadBaseActivity.this);
                            } else {
                                // 压缩后再上传
                                String destPath = new File(tempDir,
                                    String.valueOf(System.currentTimeMillis() + i)).getAbsolutePath();
                                String compressPath = BitmapLoader.compress(pkgBean.path, destPath);

                                if (!TextUtils.isEmpty(compressPath)) {
                                    // The bean switches to the compressed path and is marked
                                    // ready, so a retry uploads that file without compressing
                                    // again. uploadedUrls and markUploaded are then keyed by the
                                    // compressed path.
                                    pkgBean.readyToUpload = true;
                                    pkgBean.path = compressPath;
                                    FileLoader.INSTANCE.uploadFile(compressPath, url, params, true, EmoticonImgUploadBaseActivity.this);
                                } else {
                                    // A failed compression is reported on the main thread, like
                                    // the upload callbacks.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onUploadFinished();
                                            imageGrid.setItemErrorState(pkgBean.path);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            } else {
                // With nothing to send, completion is reported at once as success with the
                // existing map and 0 left.
                onUploadComplete(true, uploadedUrls, 0);
            }
        } else {
            ToastUtil.showToast("已有表情包\n正在上传");
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, String fileName) {
        if (!isDestroyed()) {
            Message msg = uploadHandler.obtainMessage();
            msg.obj = imageUri;
            // An empty result from parseUploadUrl counts as a failure (what 0). A non-empty one is
            // a success (what 1), with the URL carried in the message bundle.
            String url = CommonUtils
                    .parseUploadUrl(fileName);
            if (TextUtils.isEmpty(url)) {
                msg.what = 0;
            } else {
                msg.what = 1;
                Bundle data = new Bundle();
                data.putString("url", url);
                msg.setData(data);
            }
            uploadHandler.sendMessage(msg);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri) {

    }

    @Override
    public void onLoadingFailed(String imageUri, String failReason) {
        if (!isDestroyed()) {
            Message msg = uploadHandler.obtainMessage();
            msg.obj = imageUri;
            msg.what = 0;
            uploadHandler.sendMessage(msg);
        }
    }

    @Override
    public void onLoadingProgressUpdate(String imageUri, int progress) {
        imageGrid.setItemProgress(imageUri, progress);
    }

    /**
     * Built in a field initializer, so it uses the thread that constructs the activity. what 0
     * marks the picture failed; what 1 stores the server URL under the local path and marks it
     * uploaded. Both then count the picture as finished.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String url = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    imageGrid.setItemErrorState(url);
                    onUploadFinished();
                    break;
                case 1:
                    String serverUrl = msg.getData().getString("url");
                    uploadedUrls.put(url, serverUrl);
                    imageGrid.markUploaded(url);
                    onUploadFinished();
                    break;
            }
        }
    };

    private String getUploadUrl() {
        if (uploadUrl == null) {
            uploadUrl = UploadResourceUtil.getUploadUrl();
        }
        return uploadUrl;
    }

    private HashMap<String, String> getUploadParams() {
        if (uploadParams == null) {
            uploadParams = UploadResourceUtil.getUploadParams();
        }
        return uploadParams;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding uploads and drops queued messages, so no callback updates the grid
        // after destroy.
        cancelUploads();
        uploadedUrls.clear();
        imageGrid.clearUploaded();
        uploadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Rejects an empty name or one for which NameValidator reports a special character, with a
     * toast for each case.
     */
    protected boolean checkEmoticonName(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("给表情包\n起个名字吧~");
            return false;
        }
        if (NameValidator.containsSpecialChar(name)) {
            ToastUtil.showToast("名字包含特殊字符，请修改！");
            return false;
        }
        return true;
    }

    protected ArrayList<String> collectUploadedUrls(HashMap<String, String> uploadUrls) {
        ArrayList<String> imgUrls = new ArrayList<>();
        // Walks the grid in order, so the URLs come back in grid order. Pictures without a stored
        // non-empty URL are left out.
        for (EmoticonPkgBean bean : imageGrid.getPictures()) {
            // 添加已经上传的图片
            if (uploadUrls.containsKey(bean.path)) {
                String url = uploadUrls.get(bean.path);
                if (!TextUtils.isEmpty(url)) {
                    imgUrls.add(url);
                }
            }
        }
        return imgUrls;
    }
}
