/*
 * Runs the edit screen for a custom material. It reads a MaterialItem from its arguments, shows
 * its preview image through Fresco, loads the author info and builds the form layout from the
 * item's form list. When the form layout reports a valid submission, the text values of non-image
 * fields are joined and sent to a sensitive-word check. A passing check, or having no text to
 * check, starts a background generation task, and its success opens a result page. EventBus
 * handlers, live between initBundleData and onDestroy, refresh the author view, the unlock state
 * and the submit button text.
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
import com.duowan.bi.ebevent.MaterialChangeEvent;
import com.duowan.bi.ebevent.SubmitTextEvent;
import com.duowan.bi.ebevent.AuthorUpdateEvent;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.entity.CheckPoliticalRsp;
import com.duowan.bi.entity.GetImageRsp;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.DraftSaver;
import com.duowan.bi.proto.CheckPoliticalRequest;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.tool.view.MaterialAuthorView;
import com.duowan.bi.tool.view.MaterialFormLayout;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.utils.MaterialUnlockUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserProfile;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.video.yplayer.utils.NetworkUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MaterialCustomFragment extends MaterialEditBaseFragment implements MaterialFormLayout.FormCheckListener,
        MaterialFormLayout.SelectChooseListener, MaterialEditActivity.IFormEditFocusClear {

    private MaterialAuthorView authorView;
    SimpleDraweeView previewView;
    private MaterialFormLayout formLayout;
    /**
     * Set only in initData from the "arg_material_item" argument; it stays null when the arguments
     * are missing, which is why the event handlers check it before use.
     */
    private MaterialItem materialItem;
    /**
     * 当前显示的预览图
     */
    String previewUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.material_edit_fragment;
    }

    /**
     * Opens the full-screen viewer only when CommonUtils finds a cached local file for the URL;
     * with no cached file the tap does nothing. The viewer gets a one-image list starting at index
     * 0 with the bottom bar hidden, and the GIF flag comes from the URL.
     */
    private void showPreviewImage(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) return;
        File file = CommonUtils.getCachedFile(imgUrl);
        if (file == null) return;
        ImageBean image = new ImageBean();
        image.setImgSaveType(2);
        image.setName(materialItem.bi_name);
        image.setPath(file.getAbsolutePath());
        image.setGif(UrlStringUtils.isGif(imgUrl));
        ArrayList<ImageBean> images = new ArrayList<>();
        images.add(image);
        ImageViewerActivity.LaunchOption option = new ImageViewerActivity.LaunchOption();
        option.showBottomBar = false;
        ImageViewerLauncher.launch(getActivity(), images, 0, 0, option);
    }

    /**
     * Builds a Fresco listener that, once the final image arrives, resizes previewView to the
     * image's own width and height; it skips the resize when no image info came back or the
     * fragment is no longer attached.
     */
    private BaseControllerListener<ImageInfo> computeContentSize() {
        return new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                if (null == imageInfo || !isAdded()) return;
                fitViewSize(imageInfo.getWidth(), imageInfo.getHeight(), previewView);
            }
        };
    }

    @Override
    protected void initBundleData(Bundle savedInstanceState) {
        previewView = rootView.findViewById(R.id.preview_pic_sdv);
        authorView = rootView.findViewById(R.id.material_author_view);
        formLayout = rootView.findViewById(R.id.layout_forms);
        // Gives the form layout a back-reference to this fragment, which it can use while building
        // and submitting forms.
        formLayout.setMaterialEditBaseFragment(this);
        // Registration here is paired with the unregister in onDestroy; events can arrive before
        // initData has set materialItem, hence the null checks in every handler.
        EventBus.getDefault().register(this);
    }

    /**
     * Only when the host is a MaterialEditActivity do the form's edit fields share the activity's
     * focus listener; any other host leaves them without one.
     */
    private void checkActivityItem() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MaterialEditActivity) {
            MaterialEditActivity materialEditActivity = (MaterialEditActivity) activity;
            View.OnFocusChangeListener titleBarFocusChangeListener = materialEditActivity.getFocusChangeListener();
            formLayout.setFormViewEditFocusChangeListener(titleBarFocusChangeListener);
        }
    }

    @Override
    public void clearEditFocus() {
        // The activity may ask for this before the views are bound, so a null layout is ignored.
        if (null == formLayout) return;
        formLayout.clearEditFocus();
    }

    @Override
    protected void initViews() {
        checkActivityItem();
        formLayout.setFormCheckListener(this);
        formLayout.setSelectChooseListener(this);
        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == previewView) {
                    showPreviewImage(previewUrl);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Each failed step shows a toast and returns early, so the preview, author info and forms
        // stay unset for an invalid item.
        Bundle arguments = getArguments();
        if (arguments == null) {
            ToastUtil.show("参数错误1");
            return;
        }
        materialItem = (MaterialItem) arguments.getSerializable("arg_material_item");
        if (materialItem == null) {
            ToastUtil.show("参数错误2");
            return;
        }

        previewUrl = materialItem.getPreviewImgUrl();
        if (TextUtils.isEmpty(previewUrl)) {
            ToastUtil.show("获取预览图失败");
            return;
        }
        // Animations play automatically so a GIF preview moves; the listener resizes the view once
        // the real image size is known.
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(previewUrl))
                .setControllerListener(computeContentSize())
                .setAutoPlayAnimations(true)
                .build();
        previewView.setController(draweeController);

        // The fragment's hashCode is passed along with the material id, so each fragment instance
        // gives its own value.
        authorView.loadAuthorInfo(materialItem.bi_id, hashCode());

        List<FormItem> forms = materialItem.bi_form;
        // A null or empty form list leaves the form layout uninitialised, and the unlock state is
        // never applied.
        if (null == forms || forms.size() <= 0) return;
        formLayout.setCateType(materialItem.bi_cate_type);
        formLayout.initForms(materialItem.bi_id, forms, materialItem.bi_submit_name,
                materialItem.bi_required);
        formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(materialItem), materialItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results such as picked media to the form layout; skipped if the views were
        // never bound.
        if (null == formLayout) return;
        formLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(AuthorUpdateEvent event) {
        if (null == authorView || null == materialItem) return;
        // Reloads only for events about this material; events for other materials are dropped.
        if (null == event.materialId || !event.materialId.equals(materialItem.bi_id)) return;
        authorView.loadAuthorInfo(event.materialId, hashCode());
    }

    /**
     * 对表单中的文本内容做敏感词校验
     *
     * @param requests     请求的参数
     */
    @Override
    public void onFormCheckSuccess(HashMap<String, String> requests, HashMap<String, String> imgUrlParams) {
        //检测敏感词

        StringBuilder checkContent = new StringBuilder();
        //requests中的所有内容
        Set<Map.Entry<String, String>> set = requests.entrySet();
        // Walks bi_form in order and, for each non-null form that is not of type "img", appends
        // the request value whose key equals the form id, plus a comma. Example: forms [text "t1",
        // img "p1"] with requests {t1: "hi", p1: "url"} give "hi,". The text follows form order,
        // not map order, and a form id that appears twice is appended twice.
        for (int i = 0; i < materialItem.bi_form.size(); i++) {
            if (materialItem.bi_form.get(i) != null) {
                String type = materialItem.bi_form.get(i).type;
                String formId = materialItem.bi_form.get(i).id;
                for (Map.Entry<String, String> entry : set) {
                    if (entry.getKey() != null && entry.getKey().equals(formId) && (!"img".equals(type))) {
                        checkContent.append(requests.get(entry.getKey())).append(",");
                    }
                }
            }
        }
        // An empty string means no text fields were filled, so the network check is skipped and
        // generation starts directly.
        if (!TextUtils.isEmpty(checkContent.toString())) {
            checkPolitical(checkContent.toString(), requests, imgUrlParams);
        } else {
            generateWithoutCheck(requests, imgUrlParams);
        }
    }

    @Override
    public void onPreViewUrlChoose(SelectChose selectChose) {
        // Swaps the preview to the chosen option's image. Unlike the first preview, animations do
        // not autoplay, and PreviewImageListener both resizes the view and posts a follow-up task.
        if (selectChose == null || TextUtils.isEmpty(selectChose.img)) return;
        Uri imgUri = Uri.parse(selectChose.img);
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(imgUri)
                .setControllerListener(new PreviewImageListener(this, selectChose))
                .setAutoPlayAnimations(false)
                .build();
        previewView.setController(draweeController);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes permission results on so the form layout can continue whatever asked for the
        // permission.
        formLayout.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows the progress dialog, sets the inherited submitting flag and runs the generation task
     * on TaskExecutor; the callback either reports the failure message or opens the result page.
     */
    private void startGenerate(HashMap<String, String> requests, HashMap<String, String> imgUrlParams) {
        if (materialItem == null || !isAdded()) return;
        showProgressDialog("生成中...");
        submitting = true;
        CustomMaterialGenerateRunnable generateRunnable = new CustomMaterialGenerateRunnable(materialItem, requests);
        generateRunnable.setCallback(new CustomMaterialGenerateRunnable.Callback() {
            @Override
            public void onFailed(String msg) {
                dismissProgressDialog();
                ToastUtil.show(msg);
                // Each failure message is sent to the event log along with the material name.
                ReportEventCall.reportLog(new LogInfo("自定义素材生成", materialItem.bi_name, "生成失败："+msg));
            }

            @Override
            public void onSuccess(String imageUrl) {
                // The callback can arrive after the fragment has been detached, when starting an
                // activity from it would fail, so it stops here.
                if (!isAdded()) return;
                resetSubmitState();
                // Only the url is filled in, so openResultPage decides between its two paths by
                // whatever display value a fresh GetImageRsp carries.
                GetImageRsp imageRsp = new GetImageRsp();
                imageRsp.url = imageUrl;
                openResultPage(imageRsp);
            }
        });
        TaskExecutor.execute(generateRunnable);
    }

    @Subscribe
    public void onEventMainThread(MaterialChangeEvent materialChangeEvent) {
        if (null == materialChangeEvent) return;
        if (null == materialItem) return;

        // Refreshes when the change concerns this material or any id that MaterialUnlockUtils
        // treats as a member product.
        if (materialChangeEvent.materialId.equals(materialItem.bi_id) ||
                MaterialUnlockUtils.isMemberProduct(materialChangeEvent.materialId)) {
            if (null == formLayout) return;
            formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(materialItem), materialItem);
        }
    }

    /**
     * Stores the item under the same key that initData reads back.
     */
    public static MaterialCustomFragment newInstance(MaterialItem materialItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("arg_material_item", materialItem);
        MaterialCustomFragment editFragment = new MaterialCustomFragment();
        editFragment.setArguments(bundle);
        return editFragment;
    }

    @Subscribe
    public void onEventMainThread(SubmitTextEvent submitTextEvent) {
        if (null == submitTextEvent) return;
        if (null == materialItem) return;

        // Only events for this material reset the button text to the item's submit name.
        if (submitTextEvent.materialId.equals(materialItem.bi_id)) {
            if (null == formLayout) return;
            formLayout.setSubmitBtnText(materialItem.bi_submit_name);
        }
    }

    @Subscribe
    public void onEventMainThread(UserProfileEvent userProfileEvent) {
        if (null == userProfileEvent) return;
        if (null == userProfileEvent.userProfile) return;
        UserProfile userProfile = userProfileEvent.userProfile;
        UserBase userBase = userProfile.tBase;
        // A user type of 1 resets the button to the submit name; any other type, or a missing
        // base, recomputes the unlock state instead.
        if (null != userBase && userBase.iUserType == 1) {
            formLayout.setSubmitBtnText(materialItem.bi_submit_name);
        } else {
            formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(materialItem), materialItem);
        }
    }

    /**
     * 敏感词检测
     */
    private void checkPolitical(String checkContent, final HashMap<String, String> requests, final HashMap<String, String> imgUrlParams) {
        // ONLY_NET makes the check always go to the server rather than use a cached answer. A
        // negative code shows the server's message; any other code goes on to generation. A null
        // response shows either a no-network error or an unknown error with the result code, and
        // the second case is also logged.
        showLoadingDialog();
        CheckPoliticalRequest politicalRequest = new CheckPoliticalRequest(checkContent);
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse protoResponse) {
                if (!isAdded()) return;
                dismissProgressDialog();
                CheckPoliticalRsp politicalRsp = protoResponse.getResponse(CheckPoliticalRequest.class);
                if (null != politicalRsp) {
                    if (politicalRsp.code < 0) {
                        ToastUtil.show(politicalRsp.msg);
                    } else {
                        generateWithoutCheck(requests, imgUrlParams);
                    }
                } else {
                    if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                        ToastUtil.showError(getString(R.string.net_null));
                    } else {
                        ToastUtil.showError(String.format(Locale.getDefault(),"未知错误(%d)", protoResponse.resultCode));
                        ReportEventCall.reportLog(new LogInfo("自定义素材生成", materialItem.bi_name, protoResponse.resultCode, String.format(Locale.getDefault(),"未通过敏感词检测(%d),%s", protoResponse.resultCode, protoResponse.message)));
                    }
                }
            }
        }, CachePolicy.ONLY_NET, politicalRequest);
    }

    private void generateWithoutCheck(HashMap<String, String> requests, HashMap<String, String> imgUrlParams) {
        startGenerate(requests, imgUrlParams);
    }

    @Override
    protected void submitFormData(HashMap<String, String> requests) {
        DraftSaver.save(materialItem);
    }

    private void openResultPage(GetImageRsp getImageRsp) {
        // A display of "full" opens the full result screen with just the url and from flag; any
        // other value, including null, goes to MaterialEditResultActivity with the session id and
        // the item. Both paths cast the host to MaterialEditActivity, so this fragment must live
        // in one.
        if ("full".equals(getImageRsp.display)) {
          Intent intent = new Intent(getActivity(), MaterialEditFullResultActivity.class);
            intent.putExtra("url", getImageRsp.url);
            intent.putExtra("from_flag", ((MaterialEditActivity) getActivity()).getFromFlag());
            startActivity(intent);
        } else {
            MaterialEditResultActivity.start(getActivity(), 0, ((MaterialEditActivity) getActivity()).getFromFlag(), false
                    , ((MaterialEditActivity) getActivity()).getSessionId(), getImageRsp, materialItem, ((MaterialEditActivity) getActivity()).isNotCustomMaterial());
        }
    }
}
