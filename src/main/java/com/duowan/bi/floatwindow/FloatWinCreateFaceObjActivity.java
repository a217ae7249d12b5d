/*
 * Lets the user pick one GIF from the gallery or take one photo, after first asking for storage or
 * camera permission. The chosen paths go to FaceSelectActivity. The outcome comes back
 * asynchronously as a CropResultEvent on EventBus. A success with a match id and at least one
 * result path opens FloatWinFaceObjCreateResultActivity, passing along the ext_from value read in
 * initData. An AddFaceEvent closes this screen. The EventBus registration made in initViews is
 * removed in onDestroy.
 */
package com.duowan.bi.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.duowan.bi.R;
import com.duowan.bi.biz.faceclip.ResultPathInfo;
import com.duowan.bi.doutu.FaceSelectActivity;
import com.duowan.bi.ebevent.AddFaceEvent;
import com.duowan.bi.ebevent.CropResultEvent;
import com.duowan.bi.permission.PermissionBaseActivity;
import com.dralavo.davinci.ImageSelectorLoader;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FloatWinCreateFaceObjActivity extends PermissionBaseActivity implements View.OnClickListener {
    /**
     * Holds the "ext_from" extra unchanged, or null when the extra is absent. Its only use is
     * forwarding to the result activity.
     */
    private String faceSource;

    private View addPicButton;
    private View takePhotoButton;

    public static void start(Context context, String ext_from) {
        Intent intent = new Intent(context, FloatWinCreateFaceObjActivity.class);
        intent.putExtra("ext_from", ext_from);
        context.startActivity(intent);
    }

    /**
     * Single-choice picker restricted by a "gif" file-type filter. Request code 2 routes the
     * result to onActivityResult.
     */
    private void pickGifFromGallery() {
        ResourceSelectorAPI.with(this)
                .loader(ImageSelectorLoader.class).maxSelectCount(1).multiSelect(false).requestCode(2)
                .filters(new SelectableFilter[]{new FileTypeSelectableFilter(2, "gif")}).start();
    }

    private void pickImageFromCamera() {
        // Opens the camera through the same selector with request code 4. onActivityResult handles
        // it identically to the gallery pick.
        ResourceSelectorAPI.with(this).loader(ImageSelectorLoader.class).maxSelectCount(1).multiSelect(false).requestCode(4).startCamera();
    }

    @Override
    public void bindListeners() {
        addPicButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
    }

    @Override
    public boolean initViews() {
        // Registers before any crop or add-face event can arrive. Without the unregister in
        // onDestroy, EventBus would keep a reference to the finished activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.new_create_face_obj_guide_activity);
        addPicButton = findViewById(R.id.add_pic_btn_tv);
        takePhotoButton = findViewById(R.id.take_photo_btn_tv);
        SimpleDraweeView exampleGif = (SimpleDraweeView) findViewById(R.id.guide_example_img);
        ImageSelectorUtil.displayImage(exampleGif, "asset://com.duowan.bi/gif_face_obj_guide_example.gif");
        // The camera entry is hidden below API 21, so the camera permission branch in onClick is
        // only reachable on Lollipop and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            takePhotoButton.setVisibility(View.GONE);
        } else {
            takePhotoButton.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public void initData() {
        setTitleText("新建");
        Intent intent = getIntent();
        if (intent != null) {
            faceSource = intent.getStringExtra("ext_from");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 2 and 4 share one parse path; all other request codes are ignored. A null or empty
        // result, such as a cancelled pick, shows a cancelled toast. For example, one selected GIF
        // gives a one-element path list that is passed to FaceSelectActivity.
        if (requestCode == 2 || requestCode == 4) {
            ArrayList<LocalResource> selectedResourceList = ResourceSelectorAPI.parseResult(resultCode, data);
            if (selectedResourceList != null && selectedResourceList.size() > 0) {
                ArrayList<String> strings = new ArrayList<>();
                for (int i = 0; i < selectedResourceList.size(); i++) {
                    strings.add(selectedResourceList.get(i).path);
                }
                FaceSelectActivity.launchSelectDefault(this, 2, -1, strings);
            } else {
                ToastUtil.showInfo("已取消");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons have this listener, so any view other than addPicButton is the
        // camera button. Request codes 8 and 6 identify the permission requests. A refused
        // permission shows a dialog pointing the user to system settings.
        if (v == addPicButton) {
            requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 8, () -> pickGifFromGallery(),
                    () -> showGoToSettingsDialog("您关闭了访问存储空间的权限！去手机设置中修改吧~"));
        } else {
            requestPermission("android.permission.CAMERA", 6, () -> pickImageFromCamera(),
                    () -> showGoToSettingsDialog("您关闭了访问相机的权限！去手机设置中修改吧~"));
        }
    }

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(CropResultEvent cropResultEvent) {
        // Null and cancelled events are ignored. Success still fails with a warning if the match
        // id is empty or the path list is null or empty. An explicit failure shows the same
        // warning, and any other status does nothing.
        if (cropResultEvent != null && cropResultEvent.getStatus() != CropResultEvent.STATUS_CANCELED) {
            if (cropResultEvent.getStatus() == CropResultEvent.STATUS_SUCCESS) {// 识别成功
                String match_pic_id = cropResultEvent.getMatchPicId();
                ArrayList<ResultPathInfo> resultPathList = cropResultEvent.getResultPathList();
                if (TextUtils.isEmpty(match_pic_id) || resultPathList == null || resultPathList.size() <= 0) {
                    ToastUtil.showWarning("识别失败");
                } else {
                    FloatWinFaceObjCreateResultActivity.start(this, faceSource, match_pic_id, resultPathList);
                }
            } else if (cropResultEvent.getStatus() == CropResultEvent.STATUS_FAILED) {
                ToastUtil.showWarning("识别失败");
            }
        }
    }

    @Subscribe
    public void onEventMainThread(AddFaceEvent addFaceEvent) {
        // Closes this screen once a face has been added.
        finish();
    }
}
