/*
 * Lets a logged-in user edit their photo wall. The wall's current URLs are copied from the profile
 * into picPaths, and newly picked local images collect in newPicPaths; the delete listener, the
 * change check and the submit path all read or change these two lists. On submit, new images are
 * compressed and uploaded, the returned URLs are appended after the kept ones, and the combined
 * list is sent as a profile change. After the server accepts it, the profile held by UserModel
 * gets the new list and is saved, a PhotoWallChangedEvent is posted and the screen closes. Leaving
 * by either back route goes through confirmLeave, which asks first when hasUnsavedChanges reports
 * edits.
 */
package com.duowan.bi.square;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.ebevent.PhotoWallChangedEvent;
import com.duowan.bi.entity.ImageUploadResult;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.request.ModUserInfoRequest;
import com.duowan.bi.square.view.SubmissionAddPictureView;
import com.dralavo.davinci.ImageSelectorLoader;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.utils.uploader.MultiPicUploadTask;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.ModUserInfoRsp;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserProfile;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.permission.XiaomiPermissionUtil;
import com.dralavo.commonutil.util.Method;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class UserPhotoWallEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Title-bar confirm view; it is disabled while a submit is in flight and re-enabled on each
     * failure path and when the save response arrives.
     */
    private View confirmButton;
    private SubmissionAddPictureView addPictureView;
    /**
     * Time of the last tap on the add view. A permission denial that arrives more than 1000 ms
     * after it gets a toast, while a faster one gets the settings dialog.
     */
    private long lastPermissionRequestTime = 0L;
    /**
     * Created lazily by getUploadTask, reused across submits and cancelled in onDestroy.
     */
    private MultiPicUploadTask uploadTask;

    /**
     * Local file paths picked in this session and not yet uploaded; any entry counts as an unsaved
     * change.
     */
    ArrayList<String> newPicPaths = new ArrayList<>();
    /**
     * URLs already on the wall that the user keeps; it starts as a copy of the profile's vPic and
     * shrinks on delete.
     */
    ArrayList<String> picPaths = new ArrayList<>();

    @Override
    public boolean initViews() {
        // Without a logged-in user whose profile has a tBase there is nothing to edit, so setup
        // stops before any view is inflated.
        if (!UserModel.isLogined() || UserModel.getUserProfile() == null || UserModel.getUserProfile().tBase == null) {
            return false;
        }
        setContentView(R.layout.square_user_photo_wall_edit_activity);
        addPictureView = (SubmissionAddPictureView) findViewById(R.id.add_pic_view);
        addPictureView.setActivity(this);
        confirmButton = setRightText("确定");
        // The URLs are copied into a separate list, so deletions never touch the profile's vPic,
        // which hasUnsavedChanges uses as its baseline.
        if (UserModel.getUserProfile().tBase.vPic != null) {
            for (int i = 0; i < UserModel.getUserProfile().tBase.vPic.size(); i++) {
                picPaths.add(UserModel.getUserProfile().tBase.vPic.get(i));
            }
        }
        addPictureView.setPictureList(picPaths);
        return true;
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        addPictureView.setOnClickListener(this);
        // Removes the deleted path from the list that holds it, whether it is a kept URL or a new
        // local path, so it neither stays on the wall nor gets uploaded, then lets the view go
        // ahead by invoking the callback with true.
        addPictureView.setOnPicDelListener(new Method.Func2<String, Method.Func1<Boolean, Void>, Void>() {
            @Override
            public Void invoke(String arg1, Method.Func1<Boolean, Void> callback) {
                if (picPaths != null) {
                    for (int i = 0; i < picPaths.size(); i++) {
                        if (picPaths.get(i).equals(arg1)) {
                            picPaths.remove(i);
                        }
                    }
                }
                if (newPicPaths != null) {
                    for (int i = 0; i < newPicPaths.size(); i++) {
                        if (newPicPaths.get(i).equals(arg1)) {
                            newPicPaths.remove(i);
                        }
                    }
                }
                callback.invoke(true);
                return null;
            }
        });
    }

    @Override
    public void onRightTextClick() {
        submitPhotoWall();
    }

    @Override
    public int getPageId() {
        return 4;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 matches the picker started in onClick and handlePermissionResult.
        if (requestCode == 8) {
            ArrayList<LocalResource> mSelectPath = ResourceSelectorAPI.parseResult(resultCode, data);
            if (mSelectPath != null && mSelectPath.size() > 0) {
                boolean gifSkipped = false;
                // The loop runs backwards so removing an index does not shift entries that are
                // still to be checked; GIFs are dropped here as well as by the picker's filter.
                for (int i = mSelectPath.size() - 1; i >= 0; i--) {
                    if (UrlStringUtils.isGif(mSelectPath.get(i).path)) {
                        mSelectPath.remove(i);
                        gifSkipped = true;
                    }
                }
                if (gifSkipped) {
                    ToastUtil.showWarning("暂不支持Gif图片！");
                }
                ArrayList<String> paths = extractPaths(mSelectPath);
                // newPicPaths keeps growing across several picks, while the view receives only
                // this batch.
                newPicPaths.addAll(paths);
                addPictureView.setPictureList(paths);
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmLeave();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_pic_view) {
            // The timestamp is taken before the permission check, so handlePermissionResult can
            // measure how long the denial took.
            lastPermissionRequestTime = System.currentTimeMillis();
            // From API 23 on, storage access must be granted at runtime; otherwise the
            // multi-select picker opens at once, with a camera tile, a 3-column grid and a gif
            // filter, and returns under code 8.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        com.duowan.bi.square.UserPhotoWallEditActivity.REQUEST_PERMISSION_GET_PIC);
            } else {
                ResourceSelectorAPI.with(this)
                        .loader(ImageSelectorLoader.class)
                        .sourceType(1)
                        .showCamera(true)
                        .spanCount(3)
                        .multiSelect(true)
                        .filters(new SelectableFilter[]{new FileTypeSelectableFilter(2, "gif")})
                        .requestCode(8)
                        .start();
            }
        }
    }

    /**
     * Links the permission request in onClick to handlePermissionResult.
     */
    private static final int REQUEST_PERMISSION_GET_PIC = 5;

    @Override
    protected void onDestroy() {
        // Cancels any upload that is still running when the screen is destroyed.
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, grantResults);
    }

    /**
     * 上传图片
     */
    private void uploadPictures(ArrayList<String> picPaths) {
        MultiPicUploadTask upload = getUploadTask();
        upload.setPicPaths(picPaths);
        upload.start(new MultiPicUploadTask.MultiUICallBack<ImageUploadResult>() {
            @Override
            public void onError(ImageUploadResult result) {
                // Restores the button and dismisses loading; a toast appears only when result.res
                // is false, and falls back to a default message when msg is empty.
                confirmButton.setEnabled(true);
                dismissLoading();
                if (!result.res) {
                    String message = result.msg;
                    if (TextUtils.isEmpty(message)) {
                        message = "上传图片失败";
                    }
                    ToastUtil.showToast(message);
                }
            }

            @Override
            public void onSuccess(HashMap<String, String> imagePicMap) {
                // Kept URLs go first and uploaded URLs after them, e.g. kept [a, b] plus upload
                // {p1→u1} saves [a, b, u1]. The new URLs come in HashMap value order, which need
                // not match the picking order.
                if (imagePicMap != null) {
                    ArrayList<String> allPicPaths = new ArrayList<>();
                    ArrayList<String> newPicPaths = new ArrayList<>(imagePicMap.values());
                    if (UserPhotoWallEditActivity.this.picPaths != null) {
                        for (int i = 0; i < UserPhotoWallEditActivity.this.picPaths.size(); i++) {
                            allPicPaths.add(UserPhotoWallEditActivity.this.picPaths.get(i));
                        }
                    }
                    for (int i = 0; i < newPicPaths.size(); i++) {
                        allPicPaths.add(newPicPaths.get(i));
                    }
                    saveUserPicWall(allPicPaths);
                } else {
                    // A null map counts as a failed upload.
                    confirmButton.setEnabled(true);
                    dismissLoading();
                    ToastUtil.showToast("上传图片失败");
                }
            }
        });
    }

    private void handlePermissionResult(int requestCode, int[] grantResults) {
        // A grant opens the same picker as onClick. A denial more than 1000 ms after the tap only
        // gets a toast. A faster denial gets a dialog that can open the permission settings.
        if (requestCode == REQUEST_PERMISSION_GET_PIC) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ResourceSelectorAPI.with(this)
                        .loader(ImageSelectorLoader.class)
                        .sourceType(1)
                        .showCamera(true)
                        .spanCount(3)
                        .multiSelect(true)
                        .filters(new SelectableFilter[]{new FileTypeSelectableFilter(2, "gif")})
                        .requestCode(8)
                        .start();
            } else if (System.currentTimeMillis() - lastPermissionRequestTime > 1000) {
                ToastUtil.showWarning("下次允许我们访问相册好吗？\n否则发不了图耶！");
            } else {
                ConfirmDialog2 confirmDialog = new ConfirmDialog2(this);
                confirmDialog.setMessage("您关闭了访问相册的权限！去手机设置中修改吧~")
                        .setConfirmText("去设置").setCancelText("取消");
                confirmDialog.setButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 1 is the confirm button, the same value confirmLeave treats as "保存".
                        if (which == 1) {
                            XiaomiPermissionUtil.openPermissionSettings(UserPhotoWallEditActivity.this);
                        }
                    }
                });
                confirmDialog.show();
            }
        }
    }

    /**
     * 保存图片墙到服务器
     */
    private void saveUserPicWall(final ArrayList<String> picUrls) {
        if (!UserModel.isLogined() || UserModel.getUserProfile() == null) {
            return;
        }

        // The request carries only the profile id and a fresh UserBase holding the new vPic, not
        // the full current profile.
        UserProfile profile = new UserProfile();
        final UserProfile currentProfile = UserModel.getUserProfile();
        profile.tBase = new UserBase();
        profile.tBase.vPic = picUrls;
        profile.tId = currentProfile.tId;
        ModUserInfoRequest request = new ModUserInfoRequest(profile, 5);
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                // Loading and the button are reset before branching, so every outcome leaves the
                // screen usable again.
                confirmButton.setEnabled(true);
                dismissLoading();
                int res = response.getResultCode(ModUserInfoRequest.class);
                ModUserInfoRsp rsp = response.getResponse(ModUserInfoRequest.class);
                if (res == ResponseCode2.NETWORK_UNAVAILABLE) {
                    ToastUtil.showToast(R.string.net_null);
                } else if (rsp == null) {
                    ToastUtil.showWarning("服务端响应失败");
                } else {
                    // A non-negative result code counts as success. Only then is the local profile
                    // changed, so the baseline used by hasUnsavedChanges always reflects what the
                    // server accepted.
                    if (res > -1) {
                        ToastUtil.showSuccess("修改成功");
                        UserBase userBase = currentProfile.tBase;
                        if (userBase != null) {
                            userBase.vPic = picUrls;
                        }
                        UserModel.saveProfile(currentProfile);
                        finish();
                        EventBus.getDefault().post(new PhotoWallChangedEvent());
                        return;
                    }
                    // On failure the server's own message is preferred, with a generic warning as
                    // fallback.
                    if (!TextUtils.isEmpty(rsp.sMsg)) {
                        ToastUtil.showWarning(rsp.sMsg);
                    } else {
                        ToastUtil.showWarning("操作失败，请再试一次\n%>_<%");
                    }
                }
            }
        }, CachePolicy.ONLY_NET, request);
    }

    @Override
    protected void onBackClicked() {
        confirmLeave();
    }

    /**
     * Shared by the hardware back key and the title-bar back button.
     */
    private void confirmLeave() {
        if (hasUnsavedChanges()) {
            ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(this);
            confirmDialog2.setMessage("照片墙有修改，要保存吗？");
            confirmDialog2.setNegativeText("不保存");
            confirmDialog2.setPositiveText("保存");
            confirmDialog2.setButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 1 saves through submitPhotoWall, which finishes on success. 0 leaves through
                    // super.onBackPressed, bypassing this class's override, which would only show
                    // the dialog again.
                    switch (which) {
                        case 1: {
                            submitPhotoWall();
                        }
                        break;
                        case 0: {
                            UserPhotoWallEditActivity.super.onBackPressed();
                        }
                        break;
                    }
                }
            });
            confirmDialog2.show();
        } else {
            // Calls super directly for the same reason: the override would loop back here.
            super.onBackPressed();
        }
    }

    /**
     * 是否有未保存的修改
     */
    private boolean hasUnsavedChanges() {
        // Any new local picture is a change. Otherwise the kept list is compared with the
        // profile's vPic by position, e.g. original [a, b, c] with b deleted gives [a, c]; the
        // sizes differ, so this returns true.
        if (newPicPaths.size() > 0) {
            return true;
        } else {
            ArrayList<String> origPics = null;
            if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tBase != null) {
                origPics = UserModel.getUserProfile().tBase.vPic;
            }

            boolean hasUnsavedChanges = false;

            // With no original pictures, the wall has changed only if picPaths is non-empty.
            if (origPics == null || origPics.size() == 0) {
                if (picPaths.size() != 0) {
                    return true;
                } else {
                    return false;
                }
            }

            if (origPics.size() == picPaths.size()) {
                for (int i = 0; i < origPics.size(); i++) {
                    if (!origPics.get(i).equals(picPaths.get(i))) {
                        hasUnsavedChanges = true;
                        break;
                    }
                }
            } else {
                hasUnsavedChanges = true;
            }
            return hasUnsavedChanges;
        }
    }

    private void submitPhotoWall() {
        // With nothing changed the screen just closes. The network is checked before loading is
        // shown, so going offline costs only a toast.
        if (hasUnsavedChanges()) {
            if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
                ToastUtil.showToast(R.string.net_null);
                return;
            }
            showLoadingText("努力提交中");
            confirmButton.setEnabled(false);

            // New pictures go through compress, upload and then save. When the only edits are
            // deletions, the kept list is saved directly.
            if (newPicPaths.size() > 0) {
                //压缩
                ImageSelectorUtil.compressPictures(newPicPaths, new ImageSelectorUtil.OnCompressPicListener() {
                    @Override
                    public void onCompressPath(ArrayList<String> compPathList) {
                        // An empty compression result is treated as a storage failure and aborts
                        // the submit.
                        if (compPathList.size() == 0) {
                            dismissLoading();
                            ToastUtil.showWarning("请检查SD卡");
                            confirmButton.setEnabled(true);
                        } else {
                            uploadPictures(compPathList);
                        }
                    }

                    @Override
                    public void onGiftPathError(String giftPath, String error) {
                        dismissLoading();
                        ToastUtil.showWarning("Gift图片太大");
                        confirmButton.setEnabled(true);
                    }
                });
            } else {
                saveUserPicWall(picPaths);
            }
        } else {
            finish();
        }
    }

    /**
     * Maps each resource to its path field; a null or empty input gives an empty list.
     */
    private ArrayList<String> extractPaths(ArrayList<LocalResource> resList) {
        ArrayList<String> paths = new ArrayList<>();
        if (resList != null && resList.size() > 0) {
            for (int i = 0; i < resList.size(); i++) {
                paths.add(resList.get(i).path);
            }
        }
        return paths;
    }

    /**
     * The task is built once with the CDN target and reused for later submits.
     */
    private MultiPicUploadTask getUploadTask() {
        if (uploadTask == null) {
            uploadTask = new MultiPicUploadTask(MultiPicUploadTask.PicServer.CDN);
        }
        return uploadTask;
    }
}
