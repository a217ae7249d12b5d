/*
 * Shows a material's preview video, author info and input form, then runs server video generation
 * for the filled-in form. initBundleData binds the views, initViews registers for EventBus and the
 * form's server-edit callback, and initData reads the arguments, loads the preview and builds the
 * form. Checked form text first passes a sensitive-word check, then submitGenerate hands the maps
 * to the base class, and submitFormData sends the generate request while a fake progress animation
 * runs. GenerateCallback uses lastRequestParams and generateCancelled, shared with the cancel
 * dialog, to drop stale or cancelled responses.
 */
package com.duowan.bi.tool;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.R;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.common.video.BiSimpleVideoPlayer;
import com.duowan.bi.ebevent.MaterialChangeEvent;
import com.duowan.bi.ebevent.MaterialFailEvent;
import com.duowan.bi.ebevent.SubmitTextEvent;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.entity.CheckPoliticalRsp;
import com.duowan.bi.entity.GetImageRsp;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.net.Address.AddressType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.CheckPoliticalRequest;
import com.duowan.bi.proto.DraftSaver;
import com.duowan.bi.proto.MaterialGenerateRequest;
import com.duowan.bi.proto.request.ClickStat;
import com.duowan.bi.proto.request.InstallStatReporter;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.statistics.StatKey;
import com.duowan.bi.statistics.StatMaster;
import com.duowan.bi.statistics.MaterialStatReporter;
import com.duowan.bi.tool.view.DownLoadSDKMaterialProgressBar;
import com.duowan.bi.tool.view.MaterialAuthorView;
import com.duowan.bi.tool.view.MaterialFormLayout;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.MaterialUnlockUtils;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.DownloadProgressDialog;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.UserBase;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.WupRequest;
import com.video.yplayer.VideoPlayerManager;
import com.video.yplayer.YVideoPlayer;
import com.video.yplayer.utils.NetworkUtils2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 功能：视频编辑页面
 */
public class MaterialVideoEditFragment extends MaterialEditBaseFragment implements MaterialEditActivity.IFormEditFocusClear, MaterialFormLayout.ForceServerEditCallback {

    /**
     * Set in initData from the arguments; it stays null if they are missing, and the event
     * handlers and submit path check for that.
     */
    private MaterialItem materialItem;
    /**
     * Created anew by each startGenerate call; the generate response sets it to 100 and dismisses
     * it.
     */
    private DownloadProgressDialog loadingDialog;
    private BiSimpleVideoPlayer videoPlayer;
    private MaterialFormLayout formLayout;
    private MaterialAuthorView authorView;
    /**
     * Pending progress tick posted on handler; computeContentSize removes it and sets this to
     * null.
     */
    private ProgressRunnable progressRunnable;
    /**
     * Cancel-confirm dialog, built lazily on the first cancel tap and reused after that.
     */
    private ConfirmDialog2 confirmDialog;
    /**
     * String form of the form map last sent for generation. GenerateCallback compares its own copy
     * against it to ignore a response from an older submission, and it is reset to an empty string
     * once a response is handled.
     */
    private String lastRequestParams = "";
    /**
     * Source type from the arguments, only passed on to the edit-duration report.
     */
    private int fromFlag = 0;

    /**
     * The bundle keys written here must match the ones initData reads.
     */
    public static MaterialVideoEditFragment newInstance(MaterialItem materialItem, int fromFlag) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("arg_material_item", materialItem);                 // 素材item信息
        bundle.putInt("from_flag", fromFlag);                          // 来源类型

        MaterialVideoEditFragment fragment = new MaterialVideoEditFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Static and backed by the VideoPlayerManager singleton, so it reflects whichever player the
     * manager holds, not only this fragment's.
     */
    public static boolean isPlayerPlaying() {
        return VideoPlayerManager.getInstance().isPlaying();
    }

    /**
     * Sets mute on the shared VideoPlayerManager rather than on this fragment's own player.
     */
    public static void setPlayerMuted(boolean  muted) {
        VideoPlayerManager.getInstance().setNeedMute(muted);
    }

    @Override
    public void clearEditFocus() {
        if (formLayout != null) {
            formLayout.clearEditFocus();
        }
    }

    @Override
    protected void initViews() {
        // EventBus throws if the same subscriber registers twice, so registration is guarded;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Lets the form switch forceServerEdit, which startGenerate reads to pick the loading
        // message.
        formLayout.setForceServerEditCallback(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // On missing arguments only a toast is shown; the preview and form are then never set up.
        if (bundle == null) {
            ToastUtil.show("参数错误1");
            return;
        }

        materialItem = (MaterialItem)bundle.getSerializable("arg_material_item");
        if (materialItem == null) {
            ToastUtil.show("参数错误2");
            return;
        }

        fromFlag = bundle.getInt("from_flag", 0);

        // 填充视频item
        String previewUrl = materialItem.bi_preview_video;
        String imageUrl = materialItem.getPreviewImgUrl();
        // The fragment's hashCode is passed along with the material id to the author view.
        authorView.loadAuthorInfo(materialItem.bi_id, hashCode());

        // 视频地址
        loadPreview(videoPlayer, previewUrl, imageUrl, "");

        // 显示表单
        bindFormItems();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the form layout after the base class has seen it.
        formLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBeforeFormCheck() {
        // Stops any playing preview before the form is checked.
        YVideoPlayer.releaseAllVideos();
        // 是否已提交点击
        if (isSubmitting() && generateCancelled) {
            generateCancelled = false;
            return true;
        }

        // Duration is in whole seconds: a stat started at 1000 s and checked at 1045 s reports 45.
        int nowTime = (int) (System.currentTimeMillis() /  1000);
        ClickStat stat = (ClickStat) StatMaster.getStat(ClickStat.getStatKey());
        if (stat != null) {
            reportEditDuration(nowTime - stat.getStartTime());
        }
        return super.onBeforeFormCheck();
    }

    @Override
    public void onDestroy() {
        // Dismisses the loading dialog and progress ticks, then any cancel dialog, before the
        // player is released and events stop.
        computeContentSize();
        checkActivityItem();
        YVideoPlayer.releaseAllVideos();
        EventBus.getDefault().unregister(this);
        if (formLayout != null) {
            DownLoadSDKMaterialProgressBar progressBar = formLayout.downloadProgressBar;
            if (progressBar != null) {
                Handler progressHandler = progressBar.tickHandler;
                if (progressHandler != null) {
                    // Clears the download progress bar's tick messages so none run after the
                    // fragment is gone.
                    progressHandler.removeCallbacksAndMessages(null);
                }
            }
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(SubmitTextEvent event) {
        if (event != null && materialItem != null) {
            // Events for other materials are ignored; a match restores the submit button to the
            // material's submit name.
            if (event.materialId.equals(materialItem.bi_id)) {
                if (formLayout != null) {
                    formLayout.setSubmitBtnText(materialItem.bi_submit_name);
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(MaterialChangeEvent event) {
        if (event != null && materialItem != null) {
            // Recomputes the unlock state when the changed id is this material's or any member
            // product's.
            if (event.id.equals(materialItem.bi_id) || MaterialUnlockUtils.isMemberProduct(event.id)) {
                if (formLayout != null) {
                    formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(materialItem), materialItem);
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(UserProfileEvent event) {
        if (event != null && event.userProfile != null && materialItem != null) {
            UserBase userBase = event.userProfile.tBase;
            // User type 1 gets the plain submit text; any other type, or a profile without a base,
            // gets the unlock state recomputed.
            if (userBase != null && userBase.iUserType == 1) {
                formLayout.setSubmitBtnText(materialItem.bi_submit_name);
            } else {
                formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(materialItem), materialItem);
            }
        }
    }

    @Override
    public void onForceServerEditCallback(boolean isForce) {
        forceServerEdit = isForce;
    }

    /**
     * Starts true, so the switched-line loading message shows until the form reports otherwise.
     */
    private boolean forceServerEdit = true;

    @Override
    protected int getLayoutId() {
        return R.layout.material_video_edit_fragment;
    }

    /**
     * Runs the progress ticks; computeContentSize removes them.
     */
    private Handler handler = new Handler();
    /**
     * Set when the user confirms cancel; GenerateCallback and onBeforeFormCheck read it and clear
     * it.
     */
    private boolean generateCancelled = false;

    @Override
    protected void initBundleData(Bundle savedInstanceState) {
        // 表单列表包容
        formLayout = (MaterialFormLayout) rootView.findViewById(R.id.layout_forms);
        // formLayout, authorView and videoPlayer must be bound here before initViews and initData
        // use them.
        formLayout.setMaterialEditBaseFragment(this);
        authorView = (MaterialAuthorView) rootView.findViewById(R.id.material_author_view);
        videoPlayer = (BiSimpleVideoPlayer) rootView.findViewById(R.id.videoplayer);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses through the static manager, so the current video stops when the fragment pauses.
        VideoPlayerManager.pauseVideo();
    }

    protected void computeContentSize() {
        // Only acts while the loading dialog is showing; then it also removes the pending progress
        // tick and drops the runnable.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            handler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
    }

    private void checkActivityItem() {
        // Used on destroy and before opening the result page so no cancel prompt stays open.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * 加载预览视频
     */
    private void loadPreview(BiSimpleVideoPlayer videoPlayer, String previewUrl, String imageUrl, String previewImg) {
        // A new view needs the activity, so nothing happens once the fragment is detached.
        if (!isAdded()) return;

        SimpleDraweeView imageView = new SimpleDraweeView(getActivity());
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        ImageSelectorUtil.loadImage(imageView, imageUrl);
        videoPlayer.setThumbImageView(imageView);

        videoPlayer.setUp(previewUrl, false,
                null, new Object[]{previewImg});
        videoPlayer.setThumbPlay(true);
    }

    /**
     * 绑定表单数据
     */
    private void bindFormItems() {
        // With no form entries nothing is bound, so the form stays empty and no check listener is
        // set.
        if (materialItem == null ||
                materialItem.bi_form == null || materialItem.bi_form.size() <= 0) return;

        formLayout.setCateType(materialItem.bi_cate_type);
        formLayout.initForms(materialItem.bi_id, materialItem.bi_form,
                materialItem.bi_submit_name, materialItem.bi_required);        //表单内容

        formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(materialItem), materialItem);

        // Registers this fragment so onFormCheckSuccess receives the checked values.
        formLayout.setFormCheckListener(this);
    }

    @Override
    protected void submitFormData(HashMap<String, String> formItemsTextMap) {
        // A null item or map ends the submit without sending a request.
        if (materialItem == null || formItemsTextMap == null) {
            resetSubmitState();
            return;
        }

        DraftSaver.save(materialItem);

        InstallStatReporter.report();

        // Records this submission and clears any earlier cancel before the loading dialog starts.
        lastRequestParams = formItemsTextMap.toString();
        generateCancelled = false;

        startGenerate();

        // 按是否付费素材选择接口地址
        String address = MaterialUnlockUtils.isPayRequired(materialItem) ? AddressType.PAY_VIDEO.toString(): AddressType.VIDEO.toString();
        MaterialGenerateRequest request = new MaterialGenerateRequest(String.valueOf(materialItem.bi_id), formItemsTextMap, address, getAccessToken());
        // The request is sent even when startGenerate found no network; the callback then shows
        // the network error.
        sendRequest(new GenerateCallback(this, lastRequestParams), CachePolicy.ONLY_NET, request);
    }

    @Override
    public void onFormCheckSuccess(HashMap<String, String> formItemsTextMap,
                                   HashMap<String,String> facePicMap) {

        // Builds a comma-joined text of the non-image values in form-definition order. For forms
        // text a, img b, text c with values a=hi, b=path, c=yo, the text is "hi,yo,".
        StringBuilder textBuilder = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet =  formItemsTextMap.entrySet();
        for(int i = 0; i < materialItem.bi_form.size(); i++){
            if(materialItem.bi_form.get(i) !=null){
                String disPlayerType = materialItem.bi_form.get(i).type;
                String proDescId = materialItem.bi_form.get(i).id;
                for (Map.Entry<String, String>entry:entrySet) {
                    if(entry.getKey()!=null && entry.getKey().equals(proDescId)){
                        if(!"img".equals(disPlayerType)){      //排除img
                            textBuilder.append(formItemsTextMap.get(entry.getKey())).append(",");
                        }
                    }
                }
            }
        }

        // Any text goes through the sensitive-word check first; a form with only image values
        // submits directly.
        if (!TextUtils.isEmpty(textBuilder.toString())) {
           checkPolitical(textBuilder.toString(),formItemsTextMap,facePicMap);
        } else {
            continueSubmit(formItemsTextMap,facePicMap);
        }
    }

    private void submitGenerate(HashMap<String, String> formItemsTextMap, HashMap<String, String> facePicMap){
        // Shows the base progress dialog and marks the fragment submitting, which
        // onBeforeFormCheck reads, before the base class handles the maps.
        showProgressDialog("生成中...");

        //提交生成
         submitting = true;

        //调用父类处理
        super.onFormCheckSuccess(formItemsTextMap, facePicMap);
    }

    private void continueSubmit(final HashMap<String, String> formItemsTextMap, final HashMap<String, String> facePicMap) {
        // Also runs from the check callback, so it stops if the fragment has detached or has no
        // material.
        if (!isAdded() || materialItem == null) {
            return;
        }

        submitGenerate(formItemsTextMap,facePicMap);
    }

    /**
     * 生成视频
     */
    private void startGenerate() {
        loadingDialog = new DownloadProgressDialog(getActivity(), "");
        if(forceServerEdit){
            loadingDialog.setMessage("已为你切换线路，正在生成中...");
        }
        // With a network, the progress ticks start after 50 ms, the earlier progress dialog is
        // dismissed, and the cancel button opens the confirm dialog; without one, only the submit
        // state is reset and no dialog is shown.
        if (NetUtils.NetType.NULL != NetUtils.getNetType()) {               // 有网络
            progressRunnable = new ProgressRunnable(this);
            handler.postDelayed(progressRunnable, 50);
            dismissProgressDialog();
            loadingDialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelGenerateDialog();
                }
            });

            loadingDialog.show();
        } else {                   // 无网络
            resetSubmitState();
        }
    }

    /**
     * 取消生成提示
     */
    private void showCancelGenerateDialog() {
        // Built once; the same listener then handles every later cancel prompt.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog2(getActivity());
            confirmDialog.setNegativeText("再等等").setPositiveText("稍后再试").setMessage("确定取消生成装逼视频吗？");
            confirmDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The right button (稍后再试) confirms the cancel. It closes the loading
                    // dialog, reports the stat and marks the run cancelled. The network request
                    // itself keeps running.
                    if (which == ConfirmDialog2.BUTTON_RIGHT) {
                        computeContentSize();
                        reportGenerateResult(true);
                        generateCancelled = true;
                    } else {
                        // The left button keeps waiting and discards the pending click stat.
                        reportGenerateResult(false);
                    }
                }
            });
        }

        confirmDialog.show();
    }

    /**
     * 上报或丢弃生成统计
     */
    private void reportGenerateResult(boolean cancelled) {
        // A cancel reports the elapsed seconds and sends the stored click stat; keeping on waiting
        // removes the stat from StatMaster instead.
        StatKey statKey = ClickStat.getStatKey();
        ClickStat stat = (ClickStat) StatMaster.getStat(statKey);
        if (cancelled) {
            if (stat != null) {
                reportEditDuration((int) (System.currentTimeMillis() / 1000L - stat.getStartTime()));
                StatMaster.report(statKey, new WupRequest[]{stat});
            }
        } else {
            StatMaster.remove(statKey);
        }
    }

    /**
     * 生成网络请求
     */
    private static class GenerateCallback implements ProtoCallback2 {
        private WeakReference<MaterialVideoEditFragment> fragmentRef;
        private String requestParams = "";

        GenerateCallback(MaterialVideoEditFragment fragment, String requestParams) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.requestParams = requestParams;
        }

        @Override
        public void onResponse(ProtoResponse response) {
            MaterialVideoEditFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) return;

            // Submit state, progress and the loading dialog are reset for every response,
            // including cancelled or outdated ones.
            fragment.resetSubmitState();

            if (fragment.loadingDialog != null) {
                fragment.loadingDialog.setProgress(100);
            }

            fragment.computeContentSize();

            // Drops the result if the user cancelled or a newer submission replaced
            // lastRequestParams. For example, after submits A then B, A's response carries A's
            // params, which no longer match, and is ignored.
            if (fragment.generateCancelled || !requestParams.equals(fragment.lastRequestParams)) {
                fragment.generateCancelled = false;
                return;
            }

            // After this, any further response's params mismatch the empty string and are dropped.
            fragment.lastRequestParams = "";
            GetImageRsp imageRsp = response.getResponse(MaterialGenerateRequest.class);
            if (imageRsp != null) {
                // Success needs a non-negative code and a result url; the host must be
                // MaterialEditActivity, since it is cast for the result page's flags and session
                // id.
                if (imageRsp.code >= 0 && !TextUtils.isEmpty(imageRsp.url)) {
                    //成功了确保之前的弹出框都不显示
                    fragment.checkActivityItem();
                    //跳转结果页
                    MaterialEditResultActivity.start(fragment.getActivity(), 1,
                            ((MaterialEditActivity)fragment.getActivity()).getFromFlag(),
                            false,
                            ((MaterialEditActivity)fragment.getActivity()).getSessionId(),
                            imageRsp, fragment.materialItem,((MaterialEditActivity)fragment.getActivity()).isNotCustomMaterial());
                    fragment.onSubmitStateChanged(true);
                } else if (imageRsp.code >= 0 && TextUtils.isEmpty(imageRsp.url)) {
                    ToastUtil.show("生成失败，无法获取生成结果");
                    fragment.onSubmitStateChanged(false);
                    EventBus.getDefault().post(new MaterialFailEvent(fragment.materialItem.bi_id));
                    LogInfo error = new LogInfo("视频素材生成", fragment.materialItem.bi_name, imageRsp.code, "生成失败，rsp.url=null");
                    ReportEventCall.reportLog(error);
                } else {
                    // A negative code with a key only shows that key; without a key, the code and
                    // message are shown, posted as a fail event and logged.
                    if (!TextUtils.isEmpty(imageRsp.key)) {
                        ToastUtil.show(imageRsp.key);
                        fragment.onSubmitStateChanged(false);
                    } else {
                        ToastUtil.show(String.format(Locale.getDefault(), "生成失败，请重试(%d),%s", imageRsp.code, imageRsp.msg));
                        EventBus.getDefault().post(new MaterialFailEvent(fragment.materialItem.bi_id));
                        fragment.onSubmitStateChanged(false);
                        LogInfo error = new LogInfo("视频素材生成", fragment.materialItem.bi_name, imageRsp.code, String.format(Locale.getDefault(), "生成失败(%d),%s", imageRsp.code, imageRsp.msg));
                        ReportEventCall.reportLog(error);
                    }
                }
            } else {
                // With no parsed response, a missing network only shows the network toast; any
                // other result code is shown, posted as a fail event and logged with its extra
                // data.
                if (ResponseCode2.NETWORK_UNAVAILABLE == response.resultCode) {
                    ToastUtil.showError(R.string.net_null);
                    fragment.onSubmitStateChanged(false);
                } else {
                    ToastUtil.show(String.format("生成失败，请重试(-%s)", response.resultCode));
                    EventBus.getDefault().post(new MaterialFailEvent(fragment.materialItem.bi_id));
                    LogInfo error = new LogInfo("视频素材生成", fragment.materialItem.bi_name, response.resultCode, "生成失败，" + response.resultCode + ", " + response.message, response.extra);
                    ReportEventCall.reportLog(error);
                    fragment.onSubmitStateChanged(false);
                }
            }
        }
    }

    /**
     * 进度条跑动
     */
    private static class ProgressRunnable extends WeakHolder<MaterialVideoEditFragment> implements Runnable {

        int progress = 0;

        ProgressRunnable(MaterialVideoEditFragment fragment) {
            super(fragment);
        }

        @Override
        public void run() {
            MaterialVideoEditFragment fragment = get();
            if (fragment == null || !fragment.isAdded()) return;

            // Advances by one every 50 ms: calls set 0 through 95, the last about 4.8 s after the
            // first post, then it stops at 96 and leaves 100 to the response.
            if (progress >= 0 && progress < 96) {
                // 每次将进度动画增加1
                fragment.loadingDialog.setProgress(progress++);
                fragment.handler.postDelayed(this, 50);
            }
        }
    }

    private void reportEditDuration(int editDuration) {
        // Uses the host activity's material, not materialItem, and reports only when the host is
        // MaterialEditActivity and that material has an id; 3 and fromFlag pass through unchanged.
        FragmentActivity activity = getActivity();
        if (activity instanceof MaterialEditActivity) {
            MaterialItem item = ((MaterialEditActivity) activity).getMaterial();
            if (item == null || TextUtils.isEmpty(item.bi_id)) {
                return;
            }
            MaterialStatReporter.reportDuration(ClickStat.getStatKey(), item.bi_id, editDuration, 3, fromFlag);
        }
    }

    // 敏感词检测
    private void checkPolitical(String text, HashMap<String, String> formItemsTextMap,
                                final HashMap<String, String> facePicMap) {
           // Shows the base progress dialog during the check and dismisses it when the response
           // arrives.
           restoreProgressDialog();

            final CheckPoliticalRequest request = new CheckPoliticalRequest(text);
            sendRequest(new ProtoCallback2() {
                @Override
                public void onResponse(ProtoResponse response) {
                    if (!isAdded()) {
                        return;
                    }

                    dismissProgressDialog();

                    CheckPoliticalRsp rsp = response.getResponse(CheckPoliticalRequest.class);
                    if (rsp != null) {
                        // A negative code shows the server message and stops the submission there;
                        // otherwise generation continues.
                        if (rsp.code < 0) {
                            ToastUtil.show(rsp.msg);
                        } else {
                            continueSubmit(formItemsTextMap,facePicMap);
                        }
                    } else {
                        // With no parsed response and no network, only a toast is shown; otherwise
                        // the code and message are shown, logged and posted as a fail event.
                        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                            ToastUtil.showError(getString(R.string.net_null));
                        } else {
                            ToastUtil.showError(String.format(Locale.getDefault(), "未知错误(%d)%s", response.resultCode, response.message));
                            LogInfo error = new LogInfo("视频素材生成", materialItem.bi_name, response.resultCode, String.format(Locale.getDefault(), "未通过敏感词检测(%d)%s", response.resultCode, response.message), response.extra);
                            ReportEventCall.reportLog(error);
                            EventBus.getDefault().post(new MaterialFailEvent(materialItem.bi_id));
                        }
                    }
                }
            }, CachePolicy.ONLY_NET, request);
    }
}
