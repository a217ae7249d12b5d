/*
 * Shows one material's preview image, author info and input form, and turns a filled form into a
 * generation request. initBundleData must run before the listener and data setup, since it finds
 * every view they use and registers with EventBus. initData reads the MaterialItem argument into
 * the material field, which every later step reads. When the form passes its own check, non-image
 * values first go through a sensitive-word request, and only a non-negative reply moves on to the
 * base class's onFormCheckSuccess. submitFormData sends the generate request and routes its reply
 * to a result screen or a failure toast, while EventBus events refresh the form's unlock state or
 * submit button text.
 */
package com.duowan.bi.tool;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.duowan.bi.entity.FormItem;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.entity.SelectChose;
import com.duowan.bi.R;
import com.duowan.bi.common.ImageViewerActivity;
import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.ebevent.SubmitTextEvent;
import com.duowan.bi.ebevent.MaterialFailEvent;
import com.duowan.bi.entity.CheckPoliticalRsp;
import com.duowan.bi.entity.GetImageRsp;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.MaterialGenerateRequest;
import com.duowan.bi.proto.DraftSaver;
import com.duowan.bi.proto.CheckPoliticalRequest;
import com.duowan.bi.proto.request.InstallStatReporter;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.tool.view.MaterialAuthorView;
import com.duowan.bi.tool.view.MaterialFormLayout;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.utils.MaterialUnlockUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.UserBase;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.funbox.lang.wup.CachePolicy;
import com.video.yplayer.utils.NetworkUtils2;
import com.duowan.bi.ebevent.MaterialChangeEvent;
import com.duowan.bi.ebevent.UserProfileEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its form layout's check listener and select-choose listener, and as the host activity's
 * focus-clear target; the layout reports back through onFormCheckSuccess and onPreViewUrlChoose.
 */
public class MaterialEditFragment extends MaterialEditBaseFragment implements MaterialFormLayout.FormCheckListener, MaterialFormLayout.SelectChooseListener, MaterialEditActivity.IFormEditFocusClear {

    /**
     * Left package-private because PreviewChoseControllerListener reads it to resize the preview
     * after a chosen image loads.
     */
    SimpleDraweeView previewPic;
    private MaterialFormLayout formLayout;
    private MaterialAuthorView authorView;
    /**
     * Set only in initData from the fragment arguments; it stays null if the argument is missing,
     * which the MaterialChangeEvent and SubmitTextEvent handlers check for.
     */
    private MaterialItem material;
    /**
     * The material's own preview URL; onPreViewUrlChoose swaps the displayed image but never
     * changes this field, so a tap on the preview opens this URL.
     */
    String previewUrl;

    /**
     * Opens the full-screen viewer on the locally cached copy of the image, not the URL itself; an
     * empty URL or no cached file makes the tap do nothing. The list holds a single bean, so index
     * 0 is passed, and the bottom bar is hidden.
     */
    private void openImageViewer(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File file = CommonUtils.getCachedFile(url);
        if (file == null) {
            return;
        }

        ImageBean imageBean = new ImageBean();
        imageBean.setImgSaveType(2);
        imageBean.setName(material.bi_name);
        imageBean.setPath(file.getAbsolutePath());
        imageBean.setGif(UrlStringUtils.isGifUrl(url));
        ArrayList<ImageBean> imageList = new ArrayList<>();
        imageList.add(imageBean);
        ImageViewerActivity.LaunchOption option = new ImageViewerActivity.LaunchOption();
        option.showBottomBar = false;
        ImageViewerLauncher.launch(getActivity(), imageList, 0, 0, option);
    }

    /**
     * Builds a Fresco listener that resizes previewPic to the loaded image's pixel size once the
     * final image is set; the isAdded check skips resizing if the fragment was detached while the
     * image loaded.
     */
    private BaseControllerListener<ImageInfo> computeContentSize() {
        return new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo != null && MaterialEditFragment.this.isAdded()) {
                    fitViewSize(imageInfo.getWidth(), imageInfo.getHeight(), previewPic);
                }
            }
        };
    }

    /**
     * Passes the host's focus-change listener to the form's edit views, only when the host is a
     * MaterialEditActivity; any other host skips this step.
     */
    private void checkActivityItem() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MaterialEditActivity) {
            MaterialEditActivity actBarHost = (MaterialEditActivity) activity;
            View.OnFocusChangeListener listener = actBarHost.getFocusChangeListener();
            this.formLayout.setFormViewEditFocusChangeListener(listener);
        }
    }

    @Override
    public void clearEditFocus() {
        // The null check covers a call from the activity before initBundleData has found the
        // layout.
        if (this.formLayout != null) {
            this.formLayout.clearEditFocus();
        }
    }

    @Override
    protected void initListeners() {
        // Runs after initBundleData (the base fragment calls it first), because it relies on
        // formLayout and previewPic already being found.
        checkActivityItem();
        formLayout.setFormCheckListener(this);
        formLayout.setSelectChooseListener(this);
        previewPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == previewPic) {
                    openImageViewer(previewUrl);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Each early return below shows a toast and leaves the preview, author view and form
        // unset; the material must come from newInstance under the same key.
        Bundle extras = getArguments();
        if (extras == null) {
            ToastUtil.showToast("参数错误1");
            return;
        }
        material = (MaterialItem) extras.getSerializable("arg_material_item");
        if (material == null) {
            ToastUtil.showToast("参数错误2");
            return;
        }
        previewUrl = material.getPreviewImgUrl();
        if (TextUtils.isEmpty(previewUrl)) {
            ToastUtil.showToast("获取预览图失败");
            return;
        }
        // Animations autoplay so an animated preview moves; computeContentSize resizes the view
        // once the image size is known.
        AbstractDraweeController controller =
                Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(previewUrl))
                        .setControllerListener(computeContentSize())
                        .setAutoPlayAnimations(true)
                        .build();
        previewPic.setController(controller);

        authorView.loadAuthorInfo(material.bi_id, hashCode());

        List<FormItem> bi_form = material.bi_form;
        // The form is set up only when the material lists at least one item; with a null or empty
        // bi_form, neither the forms nor the unlock state are initialised here.
        if(bi_form != null && bi_form.size() > 0 ){

            formLayout.setCateType(material.bi_cate_type);

            formLayout.initForms(material.bi_id, bi_form, material.bi_submit_name, material.bi_required);
            formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(material), material);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The null check covers a result arriving before initBundleData has found the layout.
        if (formLayout != null) {
            formLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBundleData; without it the bus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(MaterialChangeEvent event) {
        if (event == null || material == null) {
            return;
        }
        // A change to this material, or to any member product, can alter whether it is unlocked,
        // so the form's unlock state is recomputed from the material.
        if (event.id.equals(material.bi_id)
                || MaterialUnlockUtils.isMemberProduct(event.id)) {
            if (formLayout != null) {
                formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(material), material);
            }
        }
    }

    @Override
    public void onFormCheckSuccess(HashMap<String, String> buttonShowCheckText,
                                   HashMap<String, String> dataResult) {
        // Non-image form values are collected and checked for sensitive words before submitting
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> entries = buttonShowCheckText.entrySet();
        // Walks the form items in declared order and appends each matching entry's value plus a
        // comma; e.g. items a (text) and b (img) with values a=hi and b=x.jpg give "hi,", so image
        // values and entries with no matching item never reach the check.
        for (int i = 0; i < material.bi_form.size(); i++) {
            if (material.bi_form.get(i) == null) {
                continue;
            }
            String type = material.bi_form.get(i).type;
            String id = material.bi_form.get(i).id;
            for (Map.Entry<String, String> entry : entries) {
                if(entry.getKey() != null && entry.getKey().equals(id) && !"img".equals(type)) {
                    sb.append(buttonShowCheckText.get(entry.getKey())).append(",");
                }
            }
        }

        // With nothing to check, such as an all-image form, submission continues straight away
        // without the request.
        if(!TextUtils.isEmpty(sb.toString())){
            checkPolitical(sb.toString(), buttonShowCheckText, dataResult);
        }else {
            proceedAfterCheck(buttonShowCheckText, dataResult);
        }
    }

    @Override
    public void onPreViewUrlChoose(SelectChose select) {
        // A null selection or one without an image leaves the current preview in place.
        if (select != null && !TextUtils.isEmpty(select.img)) {
            AbstractDraweeController tmpController =
                    Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(select.img))
                            .setControllerListener(new PreviewChoseControllerListener(this, select))
                            .setAutoPlayAnimations(false)
                            .build();
            previewPic.setController(tmpController);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded without a null check, so this relies on initBundleData having already set
        // formLayout.
        formLayout.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Subscribe
    public void onEventMainThread(SubmitTextEvent event) {
        if (event == null || this.material == null) {
            return;
        }
        // Only the event for this material resets the submit button to the material's own submit
        // name.
        if (event.id.equals(this.material.bi_id)) {
            if (formLayout != null) {
                formLayout.setSubmitBtnText(this.material.bi_submit_name);
            }
        }
    }

    /**
     * The key must match the one initData reads, or initData stops with an error toast.
     */
    public static MaterialEditFragment newInstance(MaterialItem materialItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("arg_material_item", materialItem);
        MaterialEditFragment fragment = new MaterialEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe
    public void onEventMainThread(UserProfileEvent loginOutEvent){
        if(loginOutEvent != null && loginOutEvent.profile != null){
            UserBase tBase = loginOutEvent.profile.tBase;
            // User type 1 gets the plain submit name; any other type, or a missing tBase,
            // recomputes the unlock state. A null event or profile is ignored.
            if (tBase != null && tBase.iUserType == 1){
                formLayout.setSubmitBtnText(material.bi_submit_name);
            } else {
                formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(material), material);
            }
        }
    }

    @Override
    protected void initBundleData(Bundle savedInstanceState) {
        previewPic = (SimpleDraweeView) rootView.findViewById(R.id.preview_pic_sdv);
        authorView = (MaterialAuthorView) rootView.findViewById(R.id.material_author_view);
        formLayout = (MaterialFormLayout) rootView.findViewById(R.id.layout_forms);
        formLayout.setMaterialEditBaseFragment(MaterialEditFragment.this);

        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeated call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void checkPolitical(String form, final HashMap<String, String> buttonShowCheckText, final HashMap<String, String> resultUpload) {
        // The progress dialog is shown for the check and dismissed only when a reply arrives while
        // the fragment is still attached.
        restoreProgressDialog();
        CheckPoliticalRequest request = new CheckPoliticalRequest(form);
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse protoResponse) {
                // A reply after the fragment is detached is dropped, so neither the dialog nor the
                // submit flow is touched.
                if (!isAdded()) {
                    return;
                }

                dismissProgressDialog();

                CheckPoliticalRsp rsp = protoResponse.getResponse(CheckPoliticalRequest.class);
                // A negative code blocks submission and shows the server message; zero or above
                // proceeds with the original maps. A missing response body is treated as either a
                // network failure or an unknown error.
                if (rsp != null) {
                    if(rsp.code < 0){
                        ToastUtil.showToast(rsp.msg);
                    } else {
                        MaterialEditFragment.this.proceedAfterCheck(buttonShowCheckText, resultUpload);
                    }
                } else {
                    // Offline gives only a network toast; otherwise the result code is shown and
                    // logged, and a MaterialFailEvent is posted for this material.
                    if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                        ToastUtil.showNetError(getString(R.string.net_null));
                    } else {
                        ToastUtil.showToast(String.format(Locale.getDefault(), "未知错误(%d)", protoResponse.resultCode));
                        ReportEventCall.reportLog(new LogInfo("图片素材生成", material.bi_name, protoResponse.resultCode, String.format(Locale.getDefault(), "未通过敏感词检测(%d),%s", protoResponse.resultCode, protoResponse.message)));
                        EventBus.getDefault().post(new MaterialFailEvent(material.bi_id));
                    }
                }

            }
        }, CachePolicy.ONLY_NET, request);
    }

    /**
     * Calls the base class's onFormCheckSuccess directly, because this class overrides that method
     * to run the check first; calling the override here would loop back into the check.
     */
    private void proceedAfterCheck(HashMap<String, String> buttonShowCheckText, HashMap<String, String> dataResult) {
        super.onFormCheckSuccess(buttonShowCheckText, dataResult);
    }

    @Override
    protected void submitFormData(HashMap<String, String> formDataMap) {
        // With no material or form data, only the submit state is reset and no request is sent.
        // Otherwise the draft is saved and an install report sent before the generate request,
        // whatever its outcome.
        if (material != null && formDataMap != null) {
            DraftSaver.save(material);
            InstallStatReporter.report();
            MaterialGenerateRequest request = new MaterialGenerateRequest(String.valueOf(material.bi_id), formDataMap, material.server);
            sendRequest(new ProtoCallback2() {
                @Override
                public void onResponse(ProtoResponse protoResponse) {
                    if (!isAdded()) {
                        return;
                    }

                    // The submit state is reset on every reply that reaches an attached fragment,
                    // before the outcome is examined.
                    resetSubmitState();

                    GetImageRsp rsp = protoResponse.getResponse(MaterialGenerateRequest.class);
                    // Outcomes: code >= 0 with a URL shows the result and reports success; code >=
                    // 0 without a URL fails with a log and a MaterialFailEvent; a negative code
                    // with a key shows only the key text; any other negative code shows code and
                    // message, logs, and posts a MaterialFailEvent.
                    if (rsp != null) {
                        if (rsp.code >= 0 && !TextUtils.isEmpty(rsp.url)) {
                            showResult(rsp);
                            onSubmitStateChanged(true);
                        } else if (rsp.code >= 0 && TextUtils.isEmpty(rsp.url)) {
                            ToastUtil.showToast("生成失败，无法获取生成结果");
                            EventBus.getDefault().post(new MaterialFailEvent(material.bi_id));
                            ReportEventCall.reportLog(new LogInfo("图片素材生成", material.bi_name, rsp.code, "生成失败，rsp.url=null"));
                            onSubmitStateChanged(false);
                        } else if (!TextUtils.isEmpty(rsp.key)) {
                            ToastUtil.showToast(rsp.key);
                            onSubmitStateChanged(false);
                        } else {
                            ToastUtil.showToast(String.format(Locale.getDefault(), "生成失败，请重试(%d),%s", rsp.code, rsp.msg));
                            ReportEventCall.reportLog(new LogInfo("图片素材生成", material.bi_name, rsp.code, String.format(Locale.getDefault(), "生成失败(%d),%s", rsp.code, rsp.msg)));
                            onSubmitStateChanged(false);
                            EventBus.getDefault().post(new MaterialFailEvent(material.bi_id));
                        }
                    } else {
                        // With no response body, being offline ends with just the toast and a
                        // failed state, while an online failure also logs the result code, message
                        // and extra and posts a MaterialFailEvent.
                        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                            ToastUtil.showNetError(getString(R.string.net_null) + "(1)");
                            onSubmitStateChanged(false);
                        } else {
                            ToastUtil.showToast(String.format(Locale.getDefault(), "生成失败(%d)", protoResponse.resultCode));
                            EventBus.getDefault().post(new MaterialFailEvent(material.bi_id));
                            ReportEventCall.reportLog(new LogInfo("图片素材生成", material.bi_name, protoResponse.resultCode, String.format(Locale.getDefault(), "生成失败(%d),%s", protoResponse.resultCode, protoResponse.message), protoResponse.extra));
                            onSubmitStateChanged(false);
                        }
                    }

                }
            }, CachePolicy.ONLY_NET, request);
        } else {
            resetSubmitState();
        }
    }

    /**
     * Chooses the screen from rsp.display: "full" opens MaterialEditFullResultActivity with only
     * the URL and source flag, while anything else, including null, hands the whole response and
     * material to MaterialEditResultActivity. Both paths cast the host to MaterialEditActivity, so
     * this fragment must live in one.
     */
    private void showResult(GetImageRsp rsp) {
        if ("full".equals(rsp.display)) {
            Intent intent = new Intent(getActivity(), MaterialEditFullResultActivity.class);
            intent.putExtra("url", rsp.url);
            intent.putExtra("from_flag", ((MaterialEditActivity)getActivity()).getFromFlag());
            startActivity(intent);
        } else {
            MaterialEditResultActivity.start(getActivity(), 0, ((MaterialEditActivity)getActivity()).getFromFlag(), false,
                    ((MaterialEditActivity)getActivity()).getSessionId(), rsp,
                    material, ((MaterialEditActivity)getActivity()).isNotCustomMaterial());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.material_edit_fragment;
    }
}
