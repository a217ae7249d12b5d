/*
 * Uploads up to three local images (main, thumbnail and extra) to the picture upload URL. Once
 * every started upload has reported completion, it sends a save-custom-material request with the
 * returned URLs, the material list as JSON, the uid and the public flag. run starts the uploads
 * and counts them in pendingUploads. Each onLoadingComplete matches the finished uri to a path,
 * stores the parsed URL and decrements the count, and the request is sent when the count drops to
 * zero. Upload failures and the save result are both posted as UploadResultEvent on EventBus.
 */
package com.duowan.bi.tool;

import android.text.TextUtils;

import com.duowan.bi.ebevent.UploadResultEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.SaveCustomMaterialRequest;
import com.duowan.bi.tool.bean.CustomMaterialInfo;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.UploadResourceUtil;
import com.funbox.lang.wup.CachePolicy;
import com.google.gson.Gson;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class CustomMaterialUploadTask implements Runnable, IDownloadListener {

    private String mainImagePath;
    private String thumbImagePath;
    private String extraImagePath;
    private String mainImageUrl;
    private String thumbImageUrl;
    private String extraImageUrl;
    private ArrayList<CustomMaterialInfo> materials;
    private boolean isPublic;
    /**
     * Number of uploads started by run whose completion has not yet been handled.
     */
    private volatile int pendingUploads = 0;

    public CustomMaterialUploadTask(String mainImagePath, String thumbImagePath, String extraImagePath,
            ArrayList<CustomMaterialInfo> materials, boolean isPublic) {
        this.mainImagePath = mainImagePath;
        this.thumbImagePath = thumbImagePath;
        this.extraImagePath = extraImagePath;
        this.materials = materials;
        this.isPublic = isPublic;
        LogUtil.log((Object) (mainImagePath + "; " + thumbImagePath + "; " + extraImagePath));
    }

    private void submitMaterial() {
        Gson gson = new Gson();
        String uid = null;
        // uid stays null unless UserModel reports a positive uid.
        if (UserModel.getUid() > 0) {
            uid = UserModel.getUid() + "";
        }
        // materials is serialized with gson.toJson before sending.
        SaveCustomMaterialRequest proto = new SaveCustomMaterialRequest(mainImageUrl, thumbImageUrl,
                                                                        extraImageUrl, gson.toJson(materials), uid,
                                                                        isPublic);
        // The save result is posted as an event only when a response object arrives.
        ProtoRequest.create(hashCode(), proto).execute(CachePolicy.ONLY_NET, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if (response != null) {
                    EventBus.getDefault().post(new UploadResultEvent(response.resultCode, response.message));
                    LogUtil.log((Object) ("CustomMaterialUploadRunnable ProSaveCustomMaterial code:" + response.resultCode + " msg:" + response.message));
                }
            }
        });
    }

    @Override
    public void onLoadingComplete(String uri, String resultUrl) {
        // The three checks are independent, so a uri equal to two of the paths decrements twice
        // and fills both URLs.
        if (uri.equals(mainImagePath)) {
            pendingUploads--;
            mainImageUrl = CommonUtils.parseUploadResult(resultUrl);
        }
        if (uri.equals(extraImagePath)) {
            pendingUploads--;
            extraImageUrl = CommonUtils.parseUploadResult(resultUrl);
        }
        if (uri.equals(thumbImagePath)) {
            pendingUploads--;
            thumbImageUrl = CommonUtils.parseUploadResult(resultUrl);
        }
        // Example: with main and thumbnail paths and an empty extra path, the count starts at 2.
        // The first completion leaves 1, the second reaches 0 and submits, and extraImageUrl stays
        // null.
        if (pendingUploads <= 0) {
            LogUtil.log((Object) "CustomMaterialUploadRunnable onLoadingComplete 成功");
            submitMaterial();
        }
    }

    @Override
    public void onLoadingProgressUpdate(String uri, int progress) {

    }

    @Override
    public void onLoadingStarted(String uri) {

    }

    /**
     * Posts result code -10 with the error text. The count is not changed, so submitMaterial is
     * never reached through a failed upload.
     */
    @Override
    public void onLoadingFailed(String url, String error) {
        LogUtil.log("CustomMaterialUploadRunnable onLoadingFailed 失败" + error);
        EventBus.getDefault().post(new UploadResultEvent(-10, "上传图片失败:" + error));
    }

    /**
     * All uploads share one upload URL and one header map fetched up front. If all three paths are
     * empty, no upload starts and no save request is ever sent.
     */
    @Override
    public void run() {
        String uploadUrl = UploadResourceUtil.getPictureUploadUrl();
        HashMap<String, String> headForUpload = UploadResourceUtil.getUploadHeaders();
        if(!TextUtils.isEmpty(mainImagePath)) {
            pendingUploads++;
            FileLoader.INSTANCE.uploadFile(mainImagePath, uploadUrl, headForUpload, true, this);
        }
        if(!TextUtils.isEmpty(thumbImagePath)) {
            pendingUploads++;
            FileLoader.INSTANCE.uploadFile(thumbImagePath, uploadUrl, headForUpload, true, this);
        }
        if(!TextUtils.isEmpty(extraImagePath)) {
            pendingUploads++;
            FileLoader.INSTANCE.uploadFile(extraImagePath, uploadUrl, headForUpload, true, this);
        }
    }
}
