/*
 * Shows the generated image of a material edit as a preview and lets the user save it, share it or
 * open it full screen. newInstance packs the moment id, image response, material item and source
 * flag into arguments. initData reads them back, builds imageUri and starts a Fresco load. The
 * load's listener then drives the progress dialog, the error layout and whether the preview can be
 * tapped. Share, save and preview each pass checkStoragePermission and then resolveImageFile,
 * which turns imageUri into a local file. Failures post a MaterialFailEvent and send a log report,
 * and onDestroy settles the statistic and unregisters the share listener.
 */
package com.duowan.bi.tool;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.duowan.bi.entity.MaterialItem;
import com.bigger.share.ShareManager;
import com.bigger.share.entity.ShareEntity;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.bean.PostSelectedResourceBean;
import com.duowan.bi.common.ImageViewerActivity;
import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.ebevent.MaterialFailEvent;
import com.duowan.bi.entity.GetImageRsp;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.LevelTaskProto;
import com.duowan.bi.proto.request.ShareReportRequest;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.share.TikTokShareHelper;
import com.duowan.bi.share.ShareInterceptor;
import com.duowan.bi.statistics.StatMaster;
import com.duowan.bi.statistics.MaterialStatReporter;
import com.duowan.bi.statistics.StatKey;
import com.duowan.bi.tool.view.NormalLoadErrorLayout;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.DialogUtil;
import com.duowan.bi.utils.FileActionUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ShareUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.UriFileUtils;
import com.duowan.bi.view.BaseDialog;
import com.duowan.bi.view.ToastUtil;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.util.LogUtil;
import com.dralavo.commonutil.util.Method;
import com.umeng.analytics.MobclickAgent;
import com.video.yplayer.video.YStandardVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class MaterialEditNormalResultFragment extends MaterialEditResultBaseFragment implements View.OnClickListener {
    /**
     * The keys written here are the ones initData reads back; the response and item go in as
     * Serializable values.
     */
    public static MaterialEditNormalResultFragment newInstance(long momentId, GetImageRsp rsp, MaterialItem item, int fromFlag) {
        MaterialEditNormalResultFragment fragment = new MaterialEditNormalResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from_flag", fromFlag);
        bundle.putLong("ext_moment_id", momentId);
        bundle.putSerializable("ext_img_rsp", rsp);
        bundle.putSerializable("ext_material_item", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Read from the arguments in initData and passed unchanged as the last argument of every
     * MaterialStatReporter.report call.
     */
    private int fromFlag = 0;
    private GetImageRsp imageRsp;
    private MaterialItem materialItem;
    private Uri imageUri;
    /**
     * Set once in initData by isGifItem. It picks the share content type, drops the favorite
     * entry, keeps the preview untappable and makes resolveImageFile copy the file to a ".gif"
     * name.
     */
    private boolean isGif; // url是否gif
    private SimpleDraweeView previewView;
    private NormalLoadErrorLayout errorLayout;
    /**
     * Given index 2 and registered with ShareManager in initData, then removed in onDestroy; the
     * field keeps the same instance so that removal can find it.
     */
    private IndexedView shareListener;
    /**
     * Shared by initData and loadPreviewImage, so a retry reports through the same callbacks;
     * every callback hides the progress dialog shown before the load.
     */
    private ControllerListener imageControllerListener = new BaseControllerListener<ImageInfo>() {
        // A failed load shows the error layout, whose click handler from initListeners retries
        // through loadPreviewImage; the throwable's stack trace goes into the log report.
        @Override
        public void onFailure(String id, Throwable throwable) {
            hideProgressDialog();
            showErrorLayout();

            ToastUtil.showError("加载失败，请重新生成");
            MobclickAgent.onEvent(getActivity(), "materialEditNormalResultImgFail");
            EventBus.getDefault().post(new MaterialFailEvent(materialId));
            ReportEventCall.reportLog(new LogInfo("图片素材结果预览",
                    "下载预览图失败,url=" + imageUri + ",onFailure:" + Log.getStackTraceString(throwable)));
        }

        // A null imageInfo counts as a failure but leaves the error layout hidden, and the umeng
        // event is sent only for network URIs. On success the view is sized from the image's width
        // and height. Only non-GIF images become clickable, so onClick's preview branch never runs
        // for GIFs.
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
            hideProgressDialog();
            hideErrorLayout();

            if (imageInfo == null) {
                ToastUtil.showError("加载失败，请重新生成");
                File imageFile = UriFileUtils.getFile(imageUri);
                EventBus.getDefault().post(new MaterialFailEvent(materialId));
                ReportEventCall.reportLog(new LogInfo("图片素材结果预览",
                        "下载预览图失败,imageInfo=null,url=" + imageUri
                                + ",imageFile=" + (null == imageFile ? null : "not null")));
                if (UriUtil.isNetworkUri(imageUri)) {
                    MobclickAgent.onEvent(getActivity(), "bidownloaderror", imageUri.toString());
                }
            } else {
                // The page check sits only in the success branch because that branch touches
                // previewView.
                if (isPageInvalid()) {
                    return;
                }
                fitViewSize(imageInfo.getWidth(), imageInfo.getHeight(), previewView);
                if (!isGif) {
                    previewView.setClickable(true);
                    previewView.setOnClickListener(MaterialEditNormalResultFragment.this);
                }
            }
        }
    };

    /**
     * Both helpers do nothing once the page is invalid or the layout was never found, so a late
     * load callback cannot touch a dead view.
     */
    private void showErrorLayout() {
        if (!isPageInvalid() && null != errorLayout)
            errorLayout.show();
    }

    /**
     * Hides only when currently visible, so repeated successful loads do not call hide again.
     */
    private void hideErrorLayout() {
        if (!isPageInvalid() && null != errorLayout && errorLayout.getVisibility() == View.VISIBLE)
            errorLayout.hide();
    }

    @Override
    public void initData() {
        imageRsp = (GetImageRsp) getArguments().getSerializable("ext_img_rsp");
        materialItem = (MaterialItem) getArguments().getSerializable("ext_material_item");
        fromFlag = getArguments().getInt("from_flag", 0);
        materialName = materialItem.bi_name;
        imageUri = URLUtil.isNetworkUrl(imageRsp.url) ? Uri.parse(imageRsp.url) : Uri.fromFile(new File(imageRsp.url));
        materialId = materialItem.bi_id;
        isGif = isGifItem(materialItem);

        showProgressDialog("装逼图装载中");
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(imageUri).setControllerListener(imageControllerListener)
                .setOldController(previewView.getController())
                .setAutoPlayAnimations(true)
                .build();
        previewView.setController(draweeController);
        previewView.setClickable(false);

        shareListener = new IndexedView(getActivity());
        shareListener.setIndex(2);
        ShareManager.getInstance().addShareUIListener(shareListener);

        checkStoragePermission();
    }

    /**
     * && binds tighter than ||, so a GIF is either a non-empty type containing "GIF"
     * (case-sensitive) or a bi_cate_type equal to "local_sdk_gif" ignoring case. A type of "gif"
     * in lower case alone gives false, as does a null item.
     */
    private boolean isGifItem(MaterialItem item) {
        if (null == item)
            return false;
        // gif
        if (!TextUtils.isEmpty(item.type) && item.type.contains("GIF")
                || "local_sdk_gif".equalsIgnoreCase(item.bi_cate_type)) {
            return true;
        }
        return false;
    }

    /**
     * Nothing happens without storage permission or a resolvable file. The statistic is reported
     * before copying, with 1 as third argument, where saving passes 2 and onDestroy 0. The dialog
     * is built inside the asynchronous copy's callback. That callback uses the backup copy when
     * the copy returned true and falls back to the original file otherwise.
     */
    @Override
    public void share() {
        if (!checkStoragePermission())
            return;
        final File imageFile = resolveImageFile();
        if (null != imageFile) {
            MaterialStatReporter.report(ShareReportRequest.materialEditResultStat(), materialId, 1, false, fromFlag);

            // 先复制文件，再弹出分享选择弹窗
            String ext = getImageExtension(imageUri);
            final File backupFile = new File(imageFile.getParent(), imageFile.getName() + "_bak" + ext);
            LogUtil.debug((Object) backupFile.getAbsolutePath());
            FileUtils.copyFileAsync(imageFile, backupFile, new TaskExecutor.Callback<Boolean>() {
                @Override
                public void onCallback(Boolean copied) {
                    File target = (null != copied && copied) ? backupFile : imageFile;
                    // The copy finishes later on its own, so the page may already be gone; nothing
                    // is shown then.
                    if (isPageInvalid() || null == getActivity()) {
                        return;
                    }

                    // 显示弹窗
                    BaseDialog shareDialog = new BaseDialog(getActivity());
                    // 公共属性
                    ShareEntity.Builder builder = new ShareEntity.Builder()
                            .setImageFile(target).setId("Material_edit_normal_result")
                            .setContentType(isGif ? 3 : 1);

                    // The content type is 3 for GIFs and 1 otherwise; one builder is reused, with
                    // platform and scene fields set again before each build.
                    ShareEntity weiXinShareEntity = builder.setPlatform(1).setShareType(2).build();
                    ShareEntity friendShareEntity = builder.setPlatform(2).setWxScene(0).build();
                    // GIFs get a null favorite entity; the QQ entity is always null.
                    ShareEntity collectShareEntity = !isGif ? builder.setPlatform(2).setWxScene(1).build() : null;

                    // 设置
                    shareDialog.setQqEntity(null);
                    shareDialog.setWxEntity(weiXinShareEntity);
                    shareDialog.setWxMomentsEntity(friendShareEntity);
                    shareDialog.setFavoriteShareEntity(collectShareEntity);

                    // 分享拦截
                    setShareInterceptors(shareDialog);

                    // 快手
                    boolean shareViaKuaiShou = FileActionUtils.isKuaiShouAvailable();
                    // Kuaishou and Douyin buttons are disabled and get no click listener when the
                    // app is unavailable; Kuaishou receives the File, Douyin its absolute path.
                    shareDialog.getKuaiShouView().setEnabled(shareViaKuaiShou);
                    shareDialog.getKuaiShouView().setOnClickListener(
                            shareViaKuaiShou ? new KuaiShouShareListener(getActivity(), target) : null);
                    boolean shareViaDouYin = ShareUtil.isDouYinInstalled();
                    // 抖音
                    shareDialog.getDouYinView().setEnabled(shareViaDouYin);
                    shareDialog.getDouYinView().setOnClickListener(
                            shareViaDouYin ? new DouYinShareListener(getActivity(), target.getAbsolutePath(), materialItem) : null);
                    // 保存按钮
                    View saveBtnView = shareDialog.getSaveView();
                    // The dialog may have no save button; when it has one, tapping saves to the
                    // album and then posts the image.
                    if (null != saveBtnView) {
                        saveBtnView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                saveAndShare();
                                StatisticsUtil2.onEvent("matrialSaveAndSendToSocialClick");
                            }
                        });
                    }

                    shareDialog.show();
                }
            });

            // 分享
            MobclickAgent.onEvent(getActivity(), "shareclick");
        }
    }

    /**
     * Without a logged-in user this opens login and stops. After a successful album save the file
     * is resolved again and handed to postResources as a single bean of type 1 holding its
     * absolute path. A failed save puts the code and message into the toast and the log report.
     */
    private void saveAndShare() {
        if (!UserModel.isLogined()) {
            ImageViewerLauncher.openLogin(getContext());
            return;
        }

        if (!checkStoragePermission())
            return;
        final File file = resolveImageFile();

        if (null != file) {
            // 保存
            FileUtils.saveToAlbum(file, materialName, isGif, imageUri.toString(),
                    new TaskExecutor.Callback3<Boolean, Integer, String>() {
                        @Override
                        public void onCallback(Boolean success, Integer code, String message) {
                            if (success) {
                                File file1 = resolveImageFile();
                                if (file1 == null) {
                                    return;
                                }
                                ArrayList<PostSelectedResourceBean> selectResources = new ArrayList<>();
                                PostSelectedResourceBean resourceBean = new PostSelectedResourceBean();
                                resourceBean.mType = 1;
                                resourceBean.mPath = resolveImageFile().getAbsolutePath();
                                selectResources.add(resourceBean);
                                postResources(selectResources);
                            } else {
                                ToastUtil.showError(String.format(Locale.getDefault(), "保存失败(%s), %s", code, message));
                                EventBus.getDefault().post(new MaterialFailEvent(materialId));
                                ReportEventCall.reportLog(new LogInfo("图片素材保存", materialName, String.format(Locale.getDefault(), "保存失败(%s), %s", code, message)));
                            }
                        }
                    });
        } else {
            ToastUtil.showError("保存失败，请重新生成");
        }
    }

    /**
     * Each interceptor records the chosen channel and then returns the base ShareInterceptor's
     * decision, so the share itself goes on as before. Only QQ, WeChat and Moments get one;
     * Kuaishou and Douyin record their own events in their listeners.
     */
    private void setShareInterceptors(BaseDialog shareDialog) {
        if (null == shareDialog)
            return;
        // qq
        shareDialog.setQqInterceptor(new ShareInterceptor() {
            @Override
            public boolean shareIntercept() {
                StatisticsUtil2.recordEvent("MaterialShare", "QQ");
                return super.shareIntercept();
            }
        });
        // 微信
        shareDialog.setWeiXinInterceptor(new ShareInterceptor() {
            @Override
            public boolean shareIntercept() {
                StatisticsUtil2.recordEvent("MaterialShare", "Wx");
                return super.shareIntercept();
            }
        });
        // 朋友圈
        shareDialog.setMomentInterceptor(new ShareInterceptor() {
            @Override
            public boolean shareIntercept() {
                StatisticsUtil2.recordEvent("MaterialShare", "Wx-Moment");
                return super.shareIntercept();
            }
        });
    }

    /**
     * Being static, it holds no implicit reference to the fragment, only the context and file it
     * was given; a click records the event and hands the file to FileActionUtils.shareFile.
     */
    private static class KuaiShouShareListener implements View.OnClickListener {
        Context context;
        File file;

        KuaiShouShareListener(Context context, File file) {
            this.context = context;
            this.file = file;
        }

        @Override
        public void onClick(View view) {
            StatisticsUtil2.recordEvent("MaterialShare", "KuaiShou");
            FileActionUtils.shareFile(context, file);
        }
    }

    /**
     * The event is recorded even when the click then returns early; sharing needs the item and its
     * bi_ext, which supplies the subject passed to TikTokShareHelper.
     */
    private static class DouYinShareListener implements View.OnClickListener {
        Context context;
        String filePath;
        MaterialItem materialItem;

        DouYinShareListener(Context context, String filePath, MaterialItem materialItem) {
            this.context = context;
            this.filePath = filePath;
            this.materialItem = materialItem;
        }

        @Override
        public void onClick(View view) {
            StatisticsUtil2.recordEvent("MaterialShare", "DouYin");
            if (null == materialItem ||
                    null == materialItem.bi_ext) {
                return;
            }

            TikTokShareHelper.shareImage(context, filePath, materialItem.bi_ext.getDy_subject());
        }
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is granted; otherwise it shows the permission
     * dialog and returns false, and every caller stops there.
     */
    private boolean checkStoragePermission() {
        // 存储权限检查
        int strogeResult = PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (strogeResult != PermissionChecker.PERMISSION_GRANTED) {
            DialogUtil.showPermissionDialog(getActivity());
            return false;
        }
        return true;
    }

    /**
     * 获取Fragment需要展示的图片文件File，可能需要拷贝
     */
    private File resolveImageFile() {
        // A network Uri is looked up in the image cache that previewView loaded from, so it only
        // yields a file after the preview has fetched the image; a file Uri is used directly, and
        // any other scheme is only logged. A null result shows a toast, posts a fail event and
        // returns null, which every caller checks.
        File resolvedFile = null;
        // 网络Uri，用本地缓存
        if (UriUtil.isNetworkUri(imageUri)) {
            resolvedFile = CommonUtils.getCachedFile(previewView, imageUri.toString());
            if (null == resolvedFile) {
                EventBus.getDefault().post(new MaterialFailEvent(materialId));
                ReportEventCall.reportLog(new LogInfo("图片素材保存", materialName, "获取文件失败, getFile(), url=" + imageUri));
            }
        } else if (UriUtil.isLocalFileUri(imageUri)) {
            // 本地文件，直接用
            resolvedFile = new File(imageUri.getPath());
            // A missing local file is reported here; the null check below does not catch it, since
            // the File object itself is not null.
            if (!resolvedFile.exists()) {
                EventBus.getDefault().post(new MaterialFailEvent(materialId));
                ReportEventCall.reportLog(new LogInfo("图片素材保存", materialName, "文件不存在, getFile(), " + imageUri.getPath()));
            }
        } else {
            // 不兼容
            ReportEventCall.reportLog(new LogInfo("图片素材保存", materialName, "Uri不兼容, getFile(), " + imageUri.toString()));
        }

        if (resolvedFile == null) {
            ToastUtil.showError("图片获取异常，请重试");
            EventBus.getDefault().post(new MaterialFailEvent(materialId));
            return null;
        }
        // 如果是gif，复制一份并加上.gif后缀
        if (isGif) {
            // For GIFs the file is copied into the SdTemp cache directory with ".gif" appended, so
            // "abc" becomes "abc.gif". Each call makes this copy again; if copying fails, the
            // uncopied file is returned.
            File dir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
            File gifFile = new File(dir, resolvedFile.getName() + ".gif");
            if (FileUtils.copyFile(resolvedFile, gifFile)) {
                resolvedFile = gifFile;
            }
        }
        return resolvedFile;
    }

    /**
     * 返回原url的文件扩展名，如.png、.jpg
     */
    private String getImageExtension(Uri uri) {
        String url = uri.toString();
        int idxW = url.contains("?") ? url.lastIndexOf('?') : url.length();
        int idx = url.lastIndexOf('.', idxW - 1);
        String ext;
        if (idx >= 0 &&  (ext = url.substring(idx, idxW)).length() < 10)
            return ext;
        return ".jpg";
    }

    @Override
    protected View createView(LayoutInflater layoutInflater) {
        // requestConfig(3) sends the level-task request as the view is created. The layout is
        // inflated without a parent, and both views must be found here before initData and
        // initListeners use them.
        requestConfig(3);
        rootView = layoutInflater.inflate(R.layout.material_edit_normal_result_fragment, null);
        previewView = (SimpleDraweeView) findView(R.id.preview_pic_sdv);
        errorLayout = (NormalLoadErrorLayout) findView(R.id.nor_loading_err_view);
        return rootView;
    }

    @Override
    protected void initListeners() {
        errorLayout.setLoadErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry with no network only shows a toast; otherwise the preview is loaded
                // again.
                if (NetUtils.NetType.NULL.equals(NetUtils.getNetType())) {
                    ToastUtil.showResText(R.string.net_null);
                    return;
                }
                loadPreviewImage();
            }
        });
    }

    /**
     * A non-empty images array in the response means a multi-image download by the hosting
     * activity into the MATERIAL cache directory, and the single-image path is skipped. The cast
     * assumes that activity is MaterialEditResultActivity; any exception, a failed cast included,
     * ends in a toast and log. Otherwise the resolved file is saved with the progress dialog up
     * until the callback.
     */
    @Override
    public void onSaveClick() {
        if (!checkStoragePermission())
            return;
        if (null != imageRsp && null != imageRsp.images && imageRsp.images.length > 0) {
            // 多图下载
            FragmentActivity activity = getActivity();
            if (null != activity) {
                try {
                    File outputDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.MATERIAL);
                    ((MaterialEditResultActivity) activity).downloadImages(imageRsp.images, outputDir.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showError("保存多图片失败，可能无法访问储存空间");

                    ReportEventCall.reportLog(new LogInfo("图片素材保存", materialItem.bi_id,
                            "多图片下载失败," + Log.getStackTraceString(e)));
                }
            }
            return;
        }

        final File file = resolveImageFile();
        if (null != file) {
            MobclickAgent.onEvent(getActivity(), "savegalleryclick");
            MaterialStatReporter.report(ShareReportRequest.materialEditResultStat(), materialId, 2, false, fromFlag);

            showProgressDialog("保存图片中");
            FileUtils.saveToAlbum(file, materialName, isGif, imageUri.toString(), new TaskExecutor.Callback3<Boolean, Integer, String>() {
                @Override
                public void onCallback(Boolean success, Integer code, String message) {
                    hideProgressDialog();
                    if (success) {
                        ToastUtil.showSuccess("已保存成功\n可在【我 - 已保存素材】中查看~");
                    } else {
                        ToastUtil.showError(String.format(Locale.getDefault(), "保存失败(%s), %s", code, message));
                        EventBus.getDefault().post(new MaterialFailEvent(materialId));
                        ReportEventCall.reportLog(new LogInfo("图片素材保存", materialName, String.format(Locale.getDefault(), "保存失败(%s), %s", code, message)));
                    }
                }
            });
        }
    }

    /**
     * Repeats the controller setup from initData for the retry: the error layout is hidden and
     * taps disabled until the listener reports again, and setOldController hands Fresco the
     * previous controller.
     */
    private void loadPreviewImage() {
        showProgressDialog("装逼图装载中");
        hideErrorLayout();
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(imageUri).setControllerListener(imageControllerListener)
                .setOldController(previewView.getController())
                .setAutoPlayAnimations(true)
                .build();
        previewView.setController(draweeController);
        previewView.setClickable(false);
    }

    /**
     * Always 0; passed to the image viewer as the start index.
     */
    public int getStartIndex() {
        return 0;
    }

    /**
     * This page plays no video, so there is no player to return.
     */
    @Override
    protected YStandardVideoPlayer getVideoPlayer() {
        return null;
    }

    /**
     * Only the preview view is handled: after the permission check it opens the resolved file
     * alone in the image viewer with the bottom bar hidden.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.preview_pic_sdv:
                if (!checkStoragePermission())
                    return;
                // 预览
                File file = resolveImageFile();
                if (null != file) {
                    ArrayList<String> ss = new ArrayList<String>();
                    ss.add(file.getAbsolutePath());
                    ImageViewerActivity.LaunchOption opt = new ImageViewerActivity.LaunchOption();
                    opt.showBottomBar = false;
                    ImageViewerLauncher.launch(getActivity(), ImageBean.createImageBeans(ss, materialName, 1), 0, getStartIndex(), opt);
                }
                break;
            default:
                break;
        }
    }

    /**
     * If a statistic request is already pending for the key it is committed; otherwise an exit
     * record is reported with 0 and true. The share listener registered in initData is then
     * removed from ShareManager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 上报图片素材结果退出事件
        StatKey key = ShareReportRequest.materialEditResultStat();
        ShareReportRequest req = StatMaster.get(key);
        if (null == req)
            MaterialStatReporter.report(ShareReportRequest.materialEditResultStat(), materialId, 0, true, fromFlag);
        else
            StatMaster.commit(key);
        if (null != shareListener)
            ShareManager.getInstance().removeShareUIListener(shareListener);
    }

    /**
     * The permission is checked again directly instead of reading grantResults, and requestCode is
     * ignored, so any permission result leads here. When granted, previewView and imageUri go to
     * CommonUtils.requestImageSave; otherwise a toast is shown and a fail event posted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
            CommonUtils.requestImageSave(previewView, imageUri);
        } else {
            ToastUtil.showError("没有访问SD卡的权限，可能无法保存文件");
            EventBus.getDefault().post(new MaterialFailEvent(materialId));
        }
    }

    /**
     * The result comes back in a callback, possibly after the page is gone, which returns early. A
     * null result shows nothing; success shows the level-up through LevelTaskProto, and any other
     * result toasts result.message.
     */
    private void requestConfig(int type) {
        LevelTaskProto.requestLevelTask(type, new Method.Func1<LevelTaskProto.LevelTaskResult, Void>() {
            @Override
            public Void invoke(final LevelTaskProto.LevelTaskResult result) {
                if (isPageInvalid())
                    return null;
                if (null != result) {
                    if (result.success) {
                        LevelTaskProto.showLevelUp(getActivity());
                    } else {
                        ToastUtil.showSuccess(result.message);
                    }
                }
                return null;
            }
        });
    }
}
