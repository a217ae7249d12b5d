/*
 * Blends face photos the user picks into a template picture on the device, using a GL renderer and
 * Venus face detection, and shows the result as a preview. initData checks the face parameters and
 * builds the cache and session directories. It then either unzips a material package that was
 * already downloaded or downloads and unzips it, and finally shows the template's mark picture.
 * Picking an image or a select option starts a chain of renders. For each image, prepareFaceBlend
 * loads bitmaps and points on a worker thread and requests one GL frame, and the renderer's
 * callback saves the output as a PNG and feeds it into the next step. faceInfoList, resultPaths,
 * previewUrl and the disposables are shared across these threads and callbacks, and the EventBus
 * subscription lasts from initBundleData until onDestroy.
 */
package com.duowan.bi.tool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.bi.basesdk.pojo.FaceBlendInfo;
import com.duowan.bi.entity.FormItem;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.entity.SelectChose;
import com.duowan.bi.R;
import com.duowan.bi.biz.faceblend.ImgFaceBlendRender;
import com.duowan.bi.biz.faceblend.VenusUtils;
import com.duowan.bi.common.ImageViewerActivity;
import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.ebevent.MaterialChangeEvent;
import com.duowan.bi.ebevent.SubmitTextEvent;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.entity.GetImageRsp;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.proto.MakeMaterialLogRequest;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.statistics.StatisticsUtil;
import com.duowan.bi.tool.localvideoedit.UnZipException;
import com.duowan.bi.tool.localvideoedit.VideoResourceHelper;
import com.duowan.bi.tool.view.MaterialFormLayout;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.MaterialUnlockUtils;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.UserProfile;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;
import com.bralevex.Venus;
import com.bralevex.vfly.VenusResourceService;
import com.yy.bi.retrofithttpclient.callback.HttpCallback;
import com.yy.bi.videoeditor.util.ZipUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.athena.core.axis.Axis;

/**
 * 选人脸融合的fragment
 */
public class ImgFaceBlendFragment extends MaterialEditBaseFragment implements MaterialFormLayout.SelectChooseListener {

    /**
     * Read from the arguments in initData; null until then, and most handlers return early while
     * it is still null.
     */
    private MaterialItem materialItem;

    /**
     * Failure sink for prepareFaceBlend; it is created in initViews and maps each negative code to
     * a toast.
     */
    private IFaceBlendCallback faceBlendCallback;

    /**
     * Absolute path of the face-blend cache directory, set in initData. The beauty effect, the
     * downloaded package, the session directories and resultPic all live under it.
     */
    private String cacheDir;
    /**
     * Path of the image currently in the preview. It is set only after Fresco has loaded the
     * image, and goToResultPage and the image viewer both read it.
     */
    String previewUrl;
    /**
     * 该界面的所有图片的人脸融合信息
     */
    private List<FaceBlendInfo> faceInfoList = new ArrayList<>();
    /**
     * Paths of the PNGs written by the blend chain. The set is locked on itself because the render
     * callback adds to it while cleanResultCache deletes from it on a worker thread.
     */
    private HashSet<String> resultPaths = new HashSet<>();
    /**
     * Model paths for face detection, fetched again from VenusResourceService each time
     * prepareFaceBlend runs.
     */
    private String[] venusModelPaths;
    private GLSurfaceView glSurfaceView;
    ImgFaceBlendRender faceBlendRender;
    /**
     * Created lazily by addDisposable; clearDisposables in onDestroy cancels every download and
     * unzip still running.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Disposable of the running download or unzip, kept so checkActivityItem can drop it from the
     * composite once it finishes.
     */
    private Disposable loadingDisposable;
    SimpleDraweeView previewPicView;
    private MaterialFormLayout formLayout;

    /**
     * The item is stored under "arg_material_item", the same key initData uses to read it back.
     */
    public static ImgFaceBlendFragment newInstance(MaterialItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("arg_material_item", item);
        ImgFaceBlendFragment faceBlendFragment = new ImgFaceBlendFragment();
        faceBlendFragment.setArguments(bundle);
        return faceBlendFragment;
    }

    /**
     * CompositeDisposable.remove also disposes what it removes, so this ends the loading
     * subscription and clears the reference. It is called from every finish path of a download or
     * unzip.
     */
    private void checkActivityItem() {
        removeDisposable(loadingDisposable);
        loadingDisposable = null;
    }

    /**
     * Runs on the worker thread in prepareFaceBlend. The marker file effect0.ofeffect stands for
     * the whole beauty effect: if it is missing, the "beauty" assets are copied into cacheDir and
     * the first copied file is unzipped there. The method returns false when nothing was copied or
     * when copying or unzipping throws.
     */
    private boolean ensureBeautyEffect() {
        boolean result = true;
        File testFile = new File(cacheDir + File.separator + "beauty" + File.separator + "effect0.ofeffect");
        if (!testFile.exists()) {
            try {
                String[] paths = VenusUtils.copyAssetFiles(getActivity(), "beauty", cacheDir);
                if (paths != null && paths.length > 0) {
                    ZipUtils.unzip(paths[0], cacheDir);
                } else {
                    result = false;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                result = false;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Each select option that carries usable face data must supply at least one landmark per face
     * image slot. For example, with two valid image items, an option with one landmark fails and
     * the toast "（1）" is shown. A null result from getValidFormItems, meaning no material or an
     * empty form, fails at once.
     */
    private boolean checkFaceParams() {
        List<FormItem> validFormItems = getValidFormItems();
        if (validFormItems == null) {
            ToastUtil.show("人脸参数错误");
            return false;
        }
        // Safe to read directly here, because a non-null validFormItems means bi_form was non-null
        // and non-empty.
        List<FormItem> itemList = materialItem.bi_form;
        //select组件有FaceBlendInfo
        ArrayList<SelectChose> faceBlendSelectUnits = new ArrayList<>();
        for (FormItem next : itemList) {
            if ("select".equals(next.type) && next.chose != null && next.chose.size() > 0) {
                for (SelectChose toolSelectUnit : next.chose) {
                    if (toolSelectUnit != null && toolSelectUnit.face_info != null && toolSelectUnit.face_info.dataAvailable()) {
                        faceBlendSelectUnits.add(toolSelectUnit);
                    }
                }
            }
        }
        if (faceBlendSelectUnits.size() > 0) {
            for (SelectChose toolSelectUnit : faceBlendSelectUnits) {
                boolean result = toolSelectUnit.face_info != null && toolSelectUnit.face_info.dataAvailable() && toolSelectUnit.face_info.landmark.size() >= validFormItems.size();
                if (!result) {
                    ToastUtil.show("人脸参数错误（1）");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * False when the Axis service is not registered, so face detection then reports code -1.
     */
    private boolean isVenusLoaded() {
        boolean venusLoaded = false;
        VenusResourceService resourceService = Axis.INSTANCE.getService(VenusResourceService.class);
        if (resourceService != null) {
            venusLoaded = resourceService.isHadLoadListSuccess("venus");
        }
        return venusLoaded;
    }

    /**
     * Returns null when there is no material or the form is null or empty. Otherwise it returns a
     * list, possibly empty, of the items whose face_info reports usable data; callers treat null
     * and empty differently.
     */
    private List<FormItem> getValidFormItems() {
        List<FormItem> validFormItemList = null;
        if (materialItem != null) {
            List<FormItem> itemList = materialItem.bi_form;
            if (itemList != null && itemList.size() > 0) {
                validFormItemList = new ArrayList<>(); //有人脸参数的选人脸图组件
                for (FormItem item : itemList) {
                    if (item != null && item.face_info != null && item.face_info.dataAvailable()) {
                        validFormItemList.add(item);
                    }
                }
            }
        }
        return validFormItemList;
    }

    /**
     * The map is a LinkedHashMap, so startFaceBlend walks the chosen images in the order the form
     * layout inserted them.
     */
    private LinkedHashMap<Integer, String> getImageMap() {
        return formLayout.getImgs();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_img_faceblend;
    }

    @Override
    protected void initBundleData(Bundle savedInstanceState) {
        // GLSurfaceView needs its client version set before setRenderer, and its render mode set
        // after it; swapping these steps makes the view throw.
        previewPicView = rootView.findViewById(R.id.preview_pic_sdv);
        formLayout = rootView.findViewById(R.id.layout_forms);
        glSurfaceView = rootView.findViewById(R.id.gl_view);
        formLayout.setMaterialEditBaseFragment(this);
        glSurfaceView.setEGLContextClientVersion(2); // Pick EGL 2.0.
        faceBlendRender = new ImgFaceBlendRender();
        glSurfaceView.setRenderer(faceBlendRender);
        // With RENDERMODE_WHEN_DIRTY, a frame is drawn only when requestRender is called, so each
        // blend step renders exactly when prepareFaceBlend has loaded its inputs.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Paired with the unregister in onDestroy; the three onEventMainThread handlers depend on
        // this subscription.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // The checks run in order, and each failure shows its own numbered toast and stops. The
        // steps are: arguments, material, face parameters, the two cache directories, the package
        // address, then the session directory.
        Bundle args = getArguments();
        if (args == null) {
            ToastUtil.show("参数错误1");
            return;
        }
        materialItem = (MaterialItem) args.getSerializable("arg_material_item");
        if (materialItem == null) {
            ToastUtil.show("参数错误2");
            return;
        }
        if (!checkFaceParams()) { //检查人脸参数
            return;
        }
        // faceInfoList must be filled before any blend, because startFaceBlend and
        // onPreViewUrlChoose both index into it.
        collectFaceInfos();
        File cacheDirFile = CommonUtils.getCacheDir(CommonUtils.CacheFileType.FaceBlendEffect);
        if (cacheDirFile == null || !cacheDirFile.exists()) {
            ToastUtil.show("目录错误3");
            return;
        }
        cacheDir = cacheDirFile.getAbsolutePath();
        File venusModelDirFile = CommonUtils.getCacheDir(CommonUtils.CacheFileType.VenusModel);
        if (venusModelDirFile == null || !venusModelDirFile.exists()) {
            ToastUtil.show("目录错误4");
            return;
        }
        venusModelDirFile.getAbsolutePath();
        // classId is video_source with any query part removed; an empty video_source gives an
        // empty classId, and setup stops here.
        String classId = reportMaterialStatistics(materialItem);
        if (TextUtils.isEmpty(classId)) {
            ToastUtil.show("目录错误5");
            return;
        }
        List<FormItem> itemList = materialItem.bi_form;
        if (itemList != null && itemList.size() > 0) {
            formLayout.initForms(materialItem.bi_id, itemList, materialItem.bi_submit_name, materialItem.bi_required);
            formLayout.setCateType(materialItem.bi_cate_type);
            formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(materialItem), materialItem);
        }
        // The zip is named after the last segment of video_source, so a second open of the same
        // material finds the file and skips the download.
        final String finalVideoZipPath = cacheDir + File.separator + new File(materialItem.video_source).getName();
        String sessionId = UrlStringUtils.getFileName(materialItem.video_source);
        final String finalSessionDirPath = cacheDir + File.separator + sessionId;
        File sessionDir = new File(finalSessionDirPath);
        if (!sessionDir.exists()) {
            boolean result = sessionDir.mkdirs();
            if (!result) {
                ToastUtil.show("目录错误6");
                return;
            }
        }
        File zipFile = new File(finalVideoZipPath);
        // The package is already on disk, so only the unzip runs, and no progress dialog is shown.
        if (zipFile.exists()) { //网络视频的解压缩文件已经下载
            prepareLocalMaterial(materialItem.video_source, finalVideoZipPath, finalSessionDirPath, false);
            return;
        }
        // One object serves as both the Rx observer and the download callback. onSubscribe stores
        // the disposable and shows the dialog, and both onSuccess and onFailure release the
        // disposable and hide the dialog again.
        HttpCallback<Object[]> httpCallback = new HttpCallback<Object[]>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                addDisposable(d);
                loadingDisposable = d;
                showProgressDialog("加载中...");
            }

            @Override
            public void onSuccess(Object[] objects) {
                // Runs on the main thread through observeOn, so the form and preview can be
                // updated here.
                checkActivityItem();
                hideLoadingDialog();
                List<FormItem> validFormItems = getValidFormItems();
                if (validFormItems != null && validFormItems.size() > 0) {
                    formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(materialItem), materialItem);
                    applyFaceInfo(validFormItems, finalVideoZipPath, finalSessionDirPath);
                } else {
                    ToastUtil.show("噢~~人脸参数错误（3）！请再试试吧~");
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // An UnZipException means the download worked but extraction failed, so the two
                // causes are counted as separate statistics events.
                if (e instanceof UnZipException) {
                    StatisticsUtil.onEvent("MaterialLocalFaceBlendResourceFail", "解压素材包失败");
                    ReportEventCall.reportLog(new LogInfo("本地化人脸融合", materialItem.bi_name, "解压素材包失败，" + e.toString()));
                } else {
                    StatisticsUtil.onEvent("MaterialLocalFaceBlendResourceFail", "下载素材包失败");
                    ReportEventCall.reportLog(new LogInfo("本地化人脸融合", materialItem.bi_name, "下载素材包失败，" + e.toString()));
                }
                checkActivityItem();
                hideLoadingDialog();
                // A missing network gets its own warning; any other failure shows the generic
                // toast.
                if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
                    ToastUtil.showWarning("下载已中断\n请检查网络连接");
                } else {
                    ToastUtil.show("噢~下载失败了~");
                }
            }

            @Override
            public void onProgress(Object obj, long curLen, long totalLen) {
                super.onProgress(obj, curLen, totalLen);
            }
        };
        httpCallback.setUrl(classId);
        VideoResourceHelper.downloadAndUnzip(classId, finalVideoZipPath, finalSessionDirPath,
                true, httpCallback)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(httpCallback);
    }

    /**
     * Only "img" items that have both face_info and landmarks are collected, in form order. The
     * FaceBlendInfo objects are the same references held by the form items, so later edits in
     * onPreViewUrlChoose change those items as well.
     */
    private void collectFaceInfos() {
        for (FormItem formItem : materialItem.bi_form) {
            if (formItem != null && "img".equals(formItem.type) && formItem.face_info != null && formItem.face_info.landmark != null) {
                faceInfoList.add(formItem.face_info);
            }
        }
    }

    /**
     * Receives the negative codes that prepareFaceBlend reports; the call comes from a worker
     * thread.
     */
    public interface IFaceBlendCallback {
        void onFaceBlendFail(int code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The form layout gets the result first so that it can store the picked image before the
        // blend reads getImageMap.
        formLayout.onActivityResult(requestCode, resultCode, data);
        if (formLayout.isPickRequest(requestCode)) {
            // A new pick reruns the whole chain over every chosen image, but stays on this screen.
            startFaceBlend(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearDisposables();
        hideLoadingDialog();
        // true also deletes the current preview file, because nothing will show it after the
        // fragment is gone.
        cleanResultCache(true);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(MaterialChangeEvent event) {
        if (event == null) {
            return;
        }
        if (materialItem == null) {
            return;
        }
        // A change to this material or to any member product can alter the lock state, so the
        // submit area is refreshed.
        if (event.materialId.equals(materialItem.bi_id) || MaterialUnlockUtils.isMemberProduct(event.materialId)) {
            if (formLayout == null) {
                return;
            }
            formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(materialItem), materialItem);
        }
    }

    @Override
    public void onPreViewUrlChoose(SelectChose toolSelectUnit) {
        // Spreads the chosen option's data across all face slots: slot i gets landmark i, and
        // every slot gets the option's effect and mark_pic. With three slots and two landmarks,
        // only the first two slots are changed.
        FaceBlendInfo faceInfo = toolSelectUnit.face_info;
        //更新所有图片的landmark
        if (faceInfo != null && faceInfo.landmark != null) {
            List<String> landmark = faceInfo.landmark;
            int landmarkSize = landmark.size();
            int i = 0;
            for (FaceBlendInfo item : faceInfoList) {
                if (i < landmarkSize) { //每个图片对应唯一的landmark文件信息
                    item.landmark = new ArrayList<>();
                    item.landmark.add(faceInfo.landmark.get(i));
                    item.effect = faceInfo.effect;
                    item.mark_pic = faceInfo.mark_pic;
                }
                i++;
            }
        }
        if (faceInfo == null) {
            return;
        }
        HashMap<Integer, String> imageMap = getImageMap();
        if (imageMap == null) {
            return;
        }
        // When no image is chosen yet, it only switches to the new effect and shows the option's
        // template picture; otherwise it blends the chosen images again.
        if (imageMap.values().size() == 0) {
            String sessionId = UrlStringUtils.getFileName(materialItem.video_source);
            String sessionDir = cacheDir + File.separator + sessionId;
            setEffect(sessionDir, faceInfo.effect);
            showPreview(sessionDir + File.separator + faceInfo.mark_pic);
        } else {
            startFaceBlend(false);
        }
    }


    /**
     * The host activity must be a MaterialEditActivity, or the casts throw ClassCastException.
     * previewUrl is passed on as the result image.
     */
    void goToResultPage() {
        resetSubmitState();
        GetImageRsp getImageRsp = new GetImageRsp();
        getImageRsp.url = previewUrl;
        MaterialEditResultActivity.start(getActivity(), 0,
                ((MaterialEditActivity) getActivity()).getFromFlag(), true,
                ((MaterialEditActivity) getActivity()).getSessionId(),
                getImageRsp, materialItem, ((MaterialEditActivity) getActivity()).isNotCustomMaterial());
    }

    /**
     * Called from the worker thread in prepareFaceBlend, so the render request is posted to the UI
     * thread.
     */
    private void requestRender() {
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                glSurfaceView.requestRender();
            }
        });
    }

    public void clearDisposables() {
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }

    /**
     * Does nothing for an empty path or a file that is missing, for example before any preview has
     * loaded.
     */
    private void openImageViewer(String saveAbsolutePath) {
        if (TextUtils.isEmpty(saveAbsolutePath))
            return;
        File imgFile = new File(saveAbsolutePath);
        if (!imgFile.exists())
            return;

        ImageBean selectImg = new ImageBean();
        selectImg.setImgSaveType(2);
        selectImg.setName(materialItem.bi_name);
        selectImg.setPath(imgFile.getAbsolutePath());
        selectImg.setGif(UrlStringUtils.isGif(saveAbsolutePath));

        ArrayList<ImageBean> beans = new ArrayList<>();
        beans.add(selectImg);

        ImageViewerActivity.LaunchOption option = new ImageViewerActivity.LaunchOption();
        option.showBottomBar = false;
        ImageViewerLauncher.launch(getActivity(), beans, 0, 0, option);
    }

    /**
     * Blends the chosen images as a chain: the first is blended onto the template mark picture,
     * and each later one onto the previous result. With images A, B and C, A goes onto mark_pic to
     * give R1, B onto R1 to give R2, C onto R2 to give R3, and R3 is previewed. Nothing runs while
     * the lock status is 1, there is no face info or no image is chosen.
     */
    private void startFaceBlend(final boolean goToResultPage) {
        // The early exits come before showLoadingDialog, so none of them leaves a dialog open.
        if (MaterialUnlockUtils.getUnlockState(materialItem) == 1) {
            return;
        }
        if (faceInfoList == null || faceInfoList.size() == 0 || getImageMap().isEmpty()) {
            return;
        }
        // mkdir creates only the last level, so this relies on cacheDir having been created in
        // initData.
        final String resultDir = cacheDir + File.separator + "resultPic";
        File file = new File(resultDir);
        if (!file.exists()) {
            boolean result = file.mkdir();
            if (!result)
                return;
        }

        showLoadingDialog();
        final LinkedHashMap<Integer, String> imageMap = getImageMap();
        final Collection<String> pathList = imageMap.values();
        // Length-one arrays let the anonymous callback change these values between chained
        // renders.
        final int[] imgIdx = {0}; //当前人脸融合对应的图片id
        final int[] count = {0}; //已完成的人脸融合的次数
        final String[] currentPath = {null}; //当前正在使用的融合底片
        final Iterator<String> iterator = pathList.iterator();
        // Only the first image is taken here. The callback advances the iterator one step per
        // finished render.
        if (iterator.hasNext()) {
            currentPath[0] = iterator.next();
            imgIdx[0] = indexOfImage(currentPath[0], imageMap);
        }
        if (imgIdx[0] >= faceInfoList.size()) {
            return;
        }
        // The image map key is used as the index into faceInfoList, so the keys must line up with
        // the order of the img form items.
        final FaceBlendInfo[] currentFaceInfo = {faceInfoList.get(imgIdx[0])};
        String sessionId = UrlStringUtils.getFileName(materialItem.video_source);
        final String sessionDir = cacheDir + File.separator + sessionId;
        setEffect(sessionDir, currentFaceInfo[0].effect);
        // The first step blends onto the template's mark picture; each later step uses the
        // previous result as its base.
        final String[] previousPath = {sessionDir + File.separator + currentFaceInfo[0].mark_pic};

        runFaceBlend(currentPath[0], previousPath[0],
                sessionDir + File.separator + currentFaceInfo[0].landmark.get(0), new ImgFaceBlendRender.IFaceBlendCallback() {
                    @Override
                    public void onBlendResult(ByteBuffer buffer, int width, int height) {
                        /*
                         * 保存bitmap到指定文件
                         */
                        String pngFileName = resultDir + "/biu_" + width + "_" + height + "-" + System.currentTimeMillis() + ".png";
                        // The file name holds the size and a timestamp, for example
                        // biu_720_1280-<millis>.png, so every step writes a new file that
                        // cleanResultCache can delete later.
                        currentPath[0] = saveBitmap(buffer, pngFileName, width, height);
                        synchronized (resultPaths) {
                            resultPaths.add(currentPath[0]);
                        }
                        if (iterator.hasNext()) {
                            count[0]++;
                            previousPath[0] = currentPath[0];
                            currentPath[0] = iterator.next();
                            imgIdx[0] = indexOfImage(currentPath[0], imageMap);
                            // If the next image has no matching face info, the chain stops and
                            // currentPath, which now holds that image's path, is previewed.
                            if (imgIdx[0] < 0 || imgIdx[0] >= faceInfoList.size()) {
                                loadPreviewImage(currentPath[0], goToResultPage);
                                return;
                            }
                            currentFaceInfo[0] = faceInfoList.get(imgIdx[0]);
                            setEffect(sessionDir, currentFaceInfo[0].effect);
                            runFaceBlend(currentPath[0], previousPath[0],
                                    sessionDir + File.separator + currentFaceInfo[0].landmark.get(0), this);
                        } else {
                            loadPreviewImage(currentPath[0], goToResultPage);
                        }
                    }
                });
    }

    @Override
    protected void initViews() {
        formLayout.setFormCheckListener(this);
        formLayout.setSelectChooseListener(this);

        previewPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == previewPicView) {
                    openImageViewer(previewUrl);
                }
            }
        });

        // Failure codes come from prepareFaceBlend: -6 renderer not ready, -1 Venus models not
        // loaded, -5 beauty effect missing, -7 face bitmap or landmark file unreadable, -3 no face
        // detected, -9 template bitmap unreadable. The handler runs on the UI thread so it can
        // hide the dialog that startFaceBlend opened.
        faceBlendCallback = new IFaceBlendCallback() {
            @Override
            public void onFaceBlendFail(final int code) {
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        switch (code) {
                            case -1:
                                ToastUtil.show("噢~~人脸检测失败~");
                                break;
                            case -3:
                                ToastUtil.show("请选择包含人脸的图片！");
                                break;
                            case -5: //beauty特效文件不存在
                                ToastUtil.show("制作失败（1）！");
                                break;
                            case -6:
                                ToastUtil.show("制作失败（4）！");
                                break;
                            case -7:
                                ToastUtil.show("制作失败（2）！");
                                break;
                            case -9:
                                ToastUtil.show("制作失败（3）！");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        };
    }

    @Subscribe
    public void onEventMainThread(SubmitTextEvent event) {
        if (event == null) {
            return;
        }
        if (materialItem == null) {
            return;
        }
        // Only the submit button label is reset, and only for this material.
        if (event.materialId.equals(materialItem.bi_id)) {
            if (formLayout == null) {
                return;
            }
            formLayout.setSubmitBtnText(materialItem.bi_submit_name);
        }
    }

    @Subscribe
    public void onEventMainThread(UserProfileEvent event) {
        if (event == null || event.userProfile == null) {
            return;
        }
        final UserProfile item = event.userProfile;
        // A profile whose tBase.iUserType is 1 just gets the submit label back; any other profile
        // has its lock state re-evaluated.
        if (item.tBase != null && item.tBase.iUserType == 1) {
            formLayout.setSubmitBtnText(materialItem.bi_submit_name);
        } else {
            formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(materialItem), materialItem);
        }
    }

    /**
     * The composite is made on first use, so clearDisposables and removeDisposable must handle a
     * null composite.
     */
    private void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    @Override
    protected void submitFormData(HashMap<String, String> map) {
        // Client-side materials are blended here, and the result page opens once the final preview
        // has loaded; other materials go straight to the result page with the current previewUrl.
        if (materialItem.bi_video_is_client == 1) {
            startFaceBlend(true);
        } else {
            goToResultPage();
        }
        if (materialItem != null) {
            MakeMaterialLogRequest.submitLog(materialItem.bi_id);
        }
    }

    private void showPreview(String path) {
        loadPreviewImage(path, false);
    }

    private void prepareLocalMaterial(final String videoPath, final String zipPath, final String sessionPath, final boolean isPartner) {
        // Unzips without the progress dialog that the download path shows, and follows the same
        // success and failure handling in onNext and onError.
        VideoResourceHelper.unzipResource(videoPath, zipPath, sessionPath).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
                loadingDisposable = d;
            }

            @Override
            public void onNext(Object o) {
                checkActivityItem();
                List<FormItem> validFormItems = getValidFormItems();
                if (validFormItems != null && validFormItems.size() > 0) {
                    formLayout.updateUnlockState(MaterialUnlockUtils.getUnlockState(materialItem), materialItem);
                    applyFaceInfo(validFormItems, zipPath, sessionPath);
                } else {
                    ToastUtil.show("噢~~人脸参数错误（2）！请再试试吧~");
                }
            }

            @Override
            public void onError(Throwable e) {
                StatisticsUtil.onEvent("MaterialLocalVideoLoadingResourceFail", "解压素材包失败");
                ReportEventCall.reportLog(new LogInfo("本地化视频素材生成", materialItem.bi_name, "解压素材包失败，" + e.toString()));
                checkActivityItem();
                ToastUtil.show("噢~~准备素材失败！请再试试吧~");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Only the first valid form item's effect and mark picture are used, to show the initial
     * template before any image is chosen.
     */
    private void applyFaceInfo(List<FormItem> validFormItems, String zipFilePath, String sessionPath) {
        String srcDirName = UrlStringUtils.getFileName(zipFilePath);
        FaceBlendInfo faceInfo = validFormItems.get(0).face_info;
        setEffect(sessionPath, faceInfo.effect);
        showPreview(sessionPath + File.separator + faceInfo.mark_pic);
    }

    /**
     * 获取去掉参数部分的素材包地址
     */
    private String reportMaterialStatistics(MaterialItem item) {
        // For example, "a/pkg.zip?v=2" gives "a/pkg.zip" and "a/pkg.zip" stays the same. The
        // result is also used as the download address.
        String classId = "";
        if (TextUtils.isEmpty(item.video_source)) {
            return classId;
        }
        if (item.video_source.contains("?")) {
            int index = item.video_source.indexOf("?");
            classId = item.video_source.substring(0, index);
        } else {
            classId = item.video_source;
        }
        return classId;
    }

    /**
     * The beauty effect always comes from the shared cacheDir/beauty copy; the blend effect is
     * resolved inside the session directory, for example dirPath/effect.
     */
    private void setEffect(String dirPath, String effectPath) {
        faceBlendRender.setBeautyEffectPath(cacheDir + File.separator + "beauty" + File.separator + "effect0.ofeffect");
        faceBlendRender.setBlendEffectPath(dirPath + File.separator + effectPath);
    }

    private void prepareFaceBlend(final String facePicPath, final String modelPicPath,
                                  final String landmarkTxtPath, final IFaceBlendCallback callback) {
        // An empty face path returns without calling the callback, so no failure toast is shown in
        // that case.
        if (TextUtils.isEmpty(facePicPath))
            return;
        // All file decoding, face detection and landmark reading happen on a worker thread, and
        // each failure stops the step and reports one code. On success, requestRender draws the
        // frame whose output reaches the callback set in runFaceBlend.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (faceBlendRender == null || !faceBlendRender.isInitialized()) {
                    if (callback != null) {
                        callback.onFaceBlendFail(-6);
                    }
                    return;
                }
                if (!isVenusLoaded()) {
                    if (callback != null) {
                        callback.onFaceBlendFail(-1);
                    }
                    return;
                }
                venusModelPaths = Axis.INSTANCE.getService(VenusResourceService.class).getVenusModelHadLoad("venus");
                //确保beauty特效存在
                if (!ensureBeautyEffect()) {
                    if (callback != null) {
                        callback.onFaceBlendFail(-5);
                    }
                    return;
                }

                if (!TextUtils.isEmpty(facePicPath)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // ARGB_8888 is requested so the bitmap can be converted to bytes and passed to
                    // face detection together with its width and height.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bmp = BitmapFactory.decodeFile(facePicPath, options);
                    if (bmp == null) {
                        if (callback != null) {
                            callback.onFaceBlendFail(-7);
                        }
                        return;
                    }
                    faceBlendRender.setFaceBitmap(bmp);

                    byte[] yuvBuffer = null;
                    yuvBuffer = VenusUtils.bitmapToBytes(bmp);

                    Venus.VN_FaceFrameDataArr res = new Venus.VN_FaceFrameDataArr();
                    VenusUtils.detectFace(venusModelPaths, res, bmp.getWidth(), bmp.getHeight(), yuvBuffer);
                    if (res.faceCount > 0 && res.faceItemArr != null && res.faceItemArr.length != 0) {
                        // Only the first detected face is used, even when the photo contains
                        // several.
                        if (res.faceItemArr[0] != null && res.faceItemArr[0].facePoints.length != 0) {
                            float[] faceFeatures = res.faceItemArr[0].facePoints;
                            faceBlendRender.setFacePoints(faceFeatures);
                        } else {
                            if (callback != null) {
                                callback.onFaceBlendFail(-3);
                            }
                            return;
                        }
                    } else {
                        if (callback != null) {
                            callback.onFaceBlendFail(-3);
                        }
                        return;
                    }
                    Bitmap modelBmp = VenusUtils.decodeBitmap(modelPicPath, null);
                    if (modelBmp == null) {
                        if (callback != null) {
                            callback.onFaceBlendFail(-9);
                        }
                        return;
                    }
                    faceBlendRender.setModelBitmap(modelBmp);
                    float[] featuresModelFloatArray = VenusUtils.readLandmarks(landmarkTxtPath);
                    if (featuresModelFloatArray == null) {
                        if (callback != null) {
                            callback.onFaceBlendFail(-7);
                        }
                        return;
                    }
                    int width = modelBmp.getWidth();
                    int height = modelBmp.getHeight();
                    int len = featuresModelFloatArray.length;
                    // Even indexes are x values divided by width, and odd indexes are y values
                    // divided by height. With a 500x800 template, the point (250, 400) becomes
                    // (0.5, 0.5). With an odd length such as 5, half is 2, so only indexes 0 to 3
                    // change and the last value stays as it is.
                    int half = len / 2;
                    // 模板关键点坐标归一化
                    for (int i = 0; i < half; i++) {
                        int index = i * 2;
                        if (index < len) {
                            featuresModelFloatArray[index] /= width;
                        }
                        index++;
                        if (index < len) {
                            featuresModelFloatArray[index] /= height;
                        }
                    }
                    faceBlendRender.setModelPoints(featuresModelFloatArray);
                    requestRender();
                }
            }
        });
    }

    private void runFaceBlend(String facePicPath, String modelPicPath, String landmarkTxtPath,
                              ImgFaceBlendRender.IFaceBlendCallback callback) {
        // The result callback has to be attached to the renderer before prepareFaceBlend requests
        // the frame that calls it.
        faceBlendRender.setFaceBlendCallback(callback);
        prepareFaceBlend(facePicPath, modelPicPath, landmarkTxtPath, faceBlendCallback);
    }

    /**
     * Returns the key whose value equals path, or -1 if no entry matches; a null or empty map
     * returns 1.
     */
    private int indexOfImage(String path, LinkedHashMap<Integer, String> imageMap) {
        if (imageMap != null && imageMap.size() != 0) {
            int res = -1;
            for (Map.Entry<Integer, String> entry : imageMap.entrySet()) {
                String url = entry.getValue();
                if (url != null && url.equals(path)) {
                    res = entry.getKey();
                    break;
                }
            }
            return res;
        } else {
            return 1;
        }
    }

    private void loadPreviewImage(final String path, final boolean goToResultPage) {
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fresco loads the file asynchronously. The view is sized and the image swapped in
                // only once the final image is set, and only while the fragment is still added.
                if (!TextUtils.isEmpty(path)) {
                    final Uri uri = Uri.parse("file://" + path);
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                @Override
                                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                                    if (imageInfo != null && ImgFaceBlendFragment.this.isAdded()) {
                                        fitViewSize(imageInfo.getWidth(), imageInfo.getHeight(), previewPicView);
                                        TaskExecutor.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoadingDialog();
                                                previewPicView.setImageURI(uri);
                                                // previewUrl moves only after a successful load, so
                                                // cleanResultCache(false) keeps the file now on
                                                // screen and deletes the earlier step results.
                                                previewUrl = path;
                                                cleanResultCache(false);
                                                // Set only by submitFormData, so the result page
                                                // opens only after the final blended image is ready.
                                                if (goToResultPage && !TextUtils.isEmpty(previewUrl)) {
                                                    goToResultPage();
                                                }
                                            }
                                        });
                                    }
                                }
                            })
                            .setAutoPlayAnimations(false)
                            .build();
                    previewPicView.setController(controller);
                }
            }
        });
    }

    /**
     * Deletes the result files on a worker thread while holding the resultPaths lock. With false,
     * the current preview file is kept; empty or null entries are skipped and stay in the set.
     */
    private void cleanResultCache(final boolean deleteCurrentPreview) {
        //删除融合结果图片，可保留当前预览图
        if (resultPaths.size() > 0) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (resultPaths) {
                        Iterator<String> it = resultPaths.iterator();
                        while (it.hasNext()) {
                            String resultPath = it.next();
                            if (!TextUtils.isEmpty(resultPath)) {
                                if (resultPath.equals(previewUrl) && !deleteCurrentPreview) {
                                    resultPaths.add(previewUrl);
                                } else {
                                    FileUtils.delete(new File(resultPath));
                                    it.remove();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * copyPixelsFromBuffer needs at least width*height*4 bytes left in the buffer; 720x1280 needs
     * 3,686,400 bytes. PNG is lossless, so the quality value of 90 is ignored. The renderer is
     * reset after each saved frame, and the method returns null when writing fails.
     */
    private String saveBitmap(Buffer buffer, String path, int width, int height) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
            if (faceBlendRender != null) {
                faceBlendRender.reset();
            }
        } catch (IOException e) {
            e.printStackTrace();
            path = null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * Returns false when either argument is null or the disposable was not in the composite; a
     * removed disposable is also disposed.
     */
    public boolean removeDisposable(Disposable disposable) {
        boolean remove = false;
        if (disposable != null && compositeDisposable != null) {
            remove = compositeDisposable.remove(disposable);
        }
        return remove;
    }
}
