/*
 * Base for material edit pages that validate a form, upload any picked images and hand the
 * finished data to a subclass. onBeforeFormCheck lets a check proceed only when not submitting,
 * when the network is available for pages opened offline, and when the hosting activity's unlock
 * check passes. onFormCheckSuccess sets submitting, uploads the picture paths with
 * MultiPicUploadTask, merges the results into the form data and passes them through
 * onFormDataReady to submitFormData. Subclasses clear the busy state with resetSubmitState. The
 * class also fits a view to the screen and pauses or resumes a preview player as the page scrolls.
 */
package com.duowan.bi.tool;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.duowan.bi.entity.FormItem;
import com.duowan.bi.entity.MaterialItem;
import com.bi.baseui.utils.ToastHelper;
import com.duowan.bi.BaseFragmentWrapper;
import com.duowan.bi.R;
import com.duowan.bi.entity.ImageUploadResult;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.statistics.StatisticsUtil;
import com.duowan.bi.tool.callback.IWatchActivityScroll;
import com.duowan.bi.tool.view.MaterialFormLayout;
import com.duowan.bi.utils.MaterialFormMerger;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.utils.uploader.MultiPicUploadTask;
import com.duowan.bi.view.DensityUtil2;
import com.dralavo.commonutil.util.net.NetworkUtils;
import com.yy.biu.biz.edit.localvideoedit.MaterialMediaPlayerProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class MaterialEditBaseFragment extends BaseFragmentWrapper
        implements MaterialFormLayout.FormCheckListener, IWatchActivityScroll, IActivityTouchListener {
    /**
     * True from onFormCheckSuccess until resetSubmitState. The base class clears it itself only
     * when an upload finds no network.
     */
    protected boolean submitting = false;
    /** Set by the page when it opened without a network. */
    private boolean netUnavailable;


    /**
     * One task is kept, reused across submits and cancelled in onDestroy.
     */
    private MultiPicUploadTask uploadTask;

    /**
     * Screen width and height, each minus 20dp, recomputed on every fitViewSize call.
     */
    private int contentWidth;
    private int contentHeight;

    private void computeContentSize() {
        // Needs an attached activity, because getActivity() is dereferenced.
        contentWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth()
                - DensityUtil2.dip2px(20.0F);
        contentHeight = DensityUtil2.getScreenHeight()
                - DensityUtil2.dip2px(20.0F);
    }

    private void checkActivityItem() {
        if (!isAdded()) {
            return;
        }
        if (!(getActivity() instanceof MaterialEditActivity)) {
            return;
        }
        MaterialEditActivity activity = (MaterialEditActivity) getActivity();
        MaterialItem materialItem = activity.getMaterial();
        if (materialItem == null) {
            return;
        }
        if (TextUtils.isEmpty(materialItem.bi_id)) {
            return;
        }
    }

    /**
     * Returns {w, h} from the URL query, or {0, 0} when the URL is empty or either key is missing.
     * For example, ...?w=640&h=360 gives {640, 360}.
     */
    protected int[] parseSizeFromUrl(String url) {
        int[] size = {0, 0};
        if (TextUtils.isEmpty(url)) {
            return size;
        }

        Map<String, String> params = UrlStringUtils.getUrlParams(url);
        if (params == null || params.size() <= 0
                || !params.containsKey("w") || !params.containsKey("h")) {
            return size;
        }

        try {
            // Both values are parsed before either is stored, so a non-numeric value leaves the
            // result at {0, 0}. A negative w or h also stays 0.
            int w = Integer.valueOf(params.get("w"));
            int h = Integer.valueOf(params.get("h"));

            if (w > 0) {
                size[0] = w;
            }
            if (h >= 0) {
                size[1] = h;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }


    protected String getAccessToken() {
        // Empty string when there is no profile or no tId.
        return UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null ? UserModel.getUserProfile().tId.sAccessToken : "";
    }

    @Override
    public boolean onBeforeFormCheck() {
        // Blocks a second check while a submit is in progress.
        if (submitting) {
            ToastHelper.showInfo(R.string.str_is_making_please_wait);
            return false;
        }
        // Opened offline: nothing is sent until the network is back.
        if (netUnavailable && NetworkUtils.getNetworkType() == -1) {
            ToastHelper.showError(R.string.str_null_network);
            return false;
        }
        // Otherwise the answer comes from dispatchVisibility, which also reports make statistics
        // for the current material.
        return dispatchVisibility(true);
    }

    public void setNetUnavailable(boolean netUnavailable) {
        this.netUnavailable = netUnavailable;
    }

    @Override
    public void onDestroy() {
        if (uploadTask != null) {
            // Stops any running upload so its callbacks do not reach a destroyed fragment's
            // subclass.
            uploadTask.cancel();
        }
        checkActivityItem();
        super.onDestroy();
    }

    @Override
    public void onFormCheckFail(FormItem mitem) {

    }

    @Override
    public void onFormCheckSuccess(final HashMap<String, String> formData, final HashMap<String, String> picMap) {

        if (isAdded()) {
            restoreProgressDialog();
        }

        // Set before the upload starts, so onBeforeFormCheck rejects taps until the subclass
        // resets it.
        submitting = true;

        // The upload runs only when at least one picture path was collected; otherwise the form
        // goes straight to the subclass.
        if (picMap.values().size() > 0) {
            if (NetworkUtils.getNetworkType() == -1) {
                ToastHelper.showError(R.string.str_null_network);
                dismissProgressDialog();
                submitting = false;
                return;
            }

            // A running upload is cancelled, and the same instance is then reused with the new
            // paths.
            if (uploadTask != null) {
                uploadTask.cancel();
            }
            if (uploadTask == null) {
                uploadTask = new MultiPicUploadTask(MultiPicUploadTask.PicServer.NORMAL);
            }
            uploadTask.setPicPaths(new ArrayList<>(picMap.values()));
            uploadTask.start(new MultiPicUploadTask.MultiUICallBack<ImageUploadResult>() {
                @Override
                public void onSuccess(HashMap<String, String> resultMap) {
                    // MaterialFormMerger fills formData in place and it is returned. A null
                    // argument gives null, which is replaced by an empty map so the subclass is
                    // still called.
                    HashMap<String, String> formDataWithUrl = mergeImageUrls(resultMap, picMap, formData);


                    if (formDataWithUrl == null) {
                        formDataWithUrl = new HashMap<>();
                    }

                    onFormDataReady(formDataWithUrl);
                }

                @Override
                public void onError(ImageUploadResult errorUploadResult) {
                    // The subclass receives null before the error toast. The server message is
                    // appended when present, and submitting stays true until the subclass calls
                    // resetSubmitState.
                    onFormDataReady(null);
                    String errTip = getString(R.string.Failed_to_upload_image);
                    if (errorUploadResult != null) {
                        errTip = errTip + "，" + errorUploadResult.msg;
                    }
                    MaterialEditBaseFragment.this.getMaterialItem();
                    ToastHelper.showError(errTip);
                }
            });

        } else {
            onFormDataReady(formData);
        }

    }

    protected void onFormDataReady(HashMap<String, String> formData) {
        // Results arriving after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        submitFormData(formData);
    }

    protected abstract void submitFormData(HashMap<String, String> formData);

    public void setSubmitFlag(boolean submitFlag) {
        this.submitFlag = submitFlag;
    }


    public boolean submitFlag;
    /**
     * True only while the preview is paused because it scrolled out of view, so onScroll resumes
     * only what it paused itself.
     */
    boolean pausedByScroll = false;

    protected void resetSubmitState() {
        dismissProgressDialog();
        submitting = false;
    }

    protected boolean isSubmitting() {
        return submitting;
    }

    protected void onSubmitStateChanged(boolean isSubmitting) {

    }


    protected boolean dispatchVisibility(boolean visible) {
        MaterialEditActivity activity = null;
        // Returns true without any check when the host is not a MaterialEditActivity.
        if (getActivity() != null && getActivity() instanceof MaterialEditActivity) {
            activity = (MaterialEditActivity) getActivity();
            trackActivityItem(activity);
        }
        boolean result = true;
        if (activity != null) {
            result = activity.checkUnlockBeforeEdit(visible);
        }
        return result;
    }

    private void trackActivityItem(MaterialEditActivity activity) {
        MaterialItem materialItem = activity.getMaterial();
        if (materialItem != null
                && !TextUtils.isEmpty(materialItem.bi_id)) {
            reportMaterialStatistics(materialItem);

        }
    }

    private HashMap<String, String> mergeImageUrls(
            HashMap<String, String> urlMap,
            HashMap<String, String> paths,
            HashMap<String, String> resultMap) {
        if (urlMap == null || paths == null || resultMap == null) {
            return null;
        }

        MaterialFormMerger.merge(urlMap, paths, resultMap);

        return resultMap;
    }


    @Override
    public boolean checkTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * 根据图片原始属性，设置窗口大小：
     * 主要处理原始图片过大的问题。
     *
     * @param width
     * @param height
     */
    protected void fitViewSize(int width, int height, View v) {

        // Fits the source size inside the content area while keeping its ratio. For a 1060x1900
        // area, 720x1280 gives 1060x1884, and 1080x2400 gives 1060x2355, which is too tall, so it
        // becomes 855x1900.
        computeContentSize();


        int newWidth = contentWidth;
        int newHeight = contentHeight;

        // Without a known size the view fills the whole content area.
        if (width == 0 || height == 0) {
            newWidth = contentWidth;
            newHeight = contentHeight;
        } else {
            newHeight = contentWidth * height / width;
            if (newHeight > contentHeight) {
                newWidth = contentHeight * width / height;
                newHeight = contentHeight;
            }
        }
        v.getLayoutParams().width = newWidth;
        v.getLayoutParams().height = newHeight;
        v.requestLayout();
    }

    /**
     * 上报统计数据
     *
     * @param materialItem 素材对象
     */
    private void reportMaterialStatistics(MaterialItem materialItem) {
        if (materialItem != null) {
            // normal, pic and gif share one event, while custom and video have their own. Any
            // other category reports nothing.
            if ("normal".equals(materialItem.bi_cate_type)
                    || "pic".equals(materialItem.bi_cate_type)
                    || "gif".equals(materialItem.bi_cate_type)) {
                StatisticsUtil.reportEvent("MaterialEditImgMake", materialItem.bi_name);
            } else {
                if ("custom".equals(materialItem.bi_cate_type)) {
                    StatisticsUtil.reportEvent("MaterialEditCustomMake", materialItem.bi_name);
                } else if ("video".equals(materialItem.bi_cate_type)) {
                    StatisticsUtil.reportEvent("MaterialEditVideoMake", materialItem.bi_name);
                }
            }
        }
    }

    @Override
    public void onScroll(int vFirst) {
        // getMediaPlayer returns null here, so scrolling has no effect unless a subclass supplies
        // a player.
        MaterialMediaPlayerProtocol mediaPlayerProtocol = getMediaPlayer();
        if (mediaPlayerProtocol == null) {
            return;
        }

        Rect rect = new Rect();

        // A false return means the player is off screen; it is paused only if it is playing.
        if (!mediaPlayerProtocol.getVisibleRect(rect)) {
            try {
                if (mediaPlayerProtocol.isPlaying()) {
                    mediaPlayerProtocol.pausePreview();
                    pausedByScroll = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Resumes only when this class did the pausing and the player is still stopped.
            if (pausedByScroll && !mediaPlayerProtocol.isPlaying()) {
                try {
                    mediaPlayerProtocol.resumePreview();
                    pausedByScroll = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected MaterialMediaPlayerProtocol getMediaPlayer() {
        return null;
    }

    public MaterialItem getMaterialItem() {
        // Null when the fragment is not attached to a MaterialEditActivity.
        if (!(getActivity() instanceof MaterialEditActivity)) return null;
        MaterialEditActivity activity = (MaterialEditActivity) getActivity();
        return activity.getMaterial();
    }

    enum LayoutParamType {
        Linear, Relative, Frame
    }
}
