/*
 * Shows the user's avatar and, when anything in the layout is tapped, offers a two-item menu to
 * replace it from the album or the camera. Before opening a picker, each choice checks its runtime
 * permission on Android 6.0 and later, and requests it if missing. The host must forward
 * onRequestPermissionsResult here: a grant reopens the picker, and a denial offers the settings
 * screen. The host must also forward onActivityResult, which takes the first picked local file,
 * stores its path and shows it. avatarPath is shared by setAvatar, that result handler and
 * getCurrAvatarPath.
 */
package com.duowan.bi.biz.user.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.duowan.bi.R;
import com.duowan.bi.utils.AppContextHolder;
import com.dralavo.davinci.ImageSelectorLoader;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.view.BiMenuDialog;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.StringHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dralavo.commonutil.permission.XiaomiPermissionUtil;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserAvatarEditLayout extends RelativeLayout implements View.OnClickListener {

    private Activity activity;
    private SimpleDraweeView avatarView;
    private String avatarPath;

    public UserAvatarEditLayout(Context context) {
        this(context,null);
    }

    public UserAvatarEditLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public UserAvatarEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.phone_user_avatar_layout, this);
        // Resolved once, at construction, and used for dialogs, permission requests and the
        // camera and album pickers opened by openCamera and openGallery.
        activity = AppContextHolder.getActivity(getContext());
        avatarView = findViewById(R.id.img_sdv);
        // The whole layout is the click target that opens the menu, not only the image.
        setOnClickListener(this);
    }

    /**
     * Returns the path last set by setAvatar or picked in onActivityResult, or null if neither has
     * happened yet.
     */
    public String getCurrAvatarPath(){
        return avatarPath;
    }

    @Override
    public void onClick(View v) {
        showAvatarMenu();
    }

    /**
     * The path is stored before the load call, so getCurrAvatarPath returns it whatever the load
     * does.
     */
    public void setAvatar(String avatarPath){
        this.avatarPath = avatarPath;
        ImageSelectorUtil.loadImage(avatarView, this.avatarPath);
    }
    private void showAvatarMenu() {
        List<StringHolder> menuItems = new ArrayList<>();
        menuItems.add(new StringHolder(0, 0, "本地相册"));
        menuItems.add(new StringHolder(1, 0, "拍  照"));
        BiMenuDialog menuDialog = new BiMenuDialog(activity);
        // The listener matches on the item text, not the ids, so these strings must stay identical
        // to the ones in menuItems; any other item only dismisses the dialog.
        menuDialog.setOnMenuSelectListener((BiMenuDialog bmd, StringHolder item, Object others) -> {
            bmd.dismiss();
            if (item == null) {
                return;
            }
            if ("本地相册".equals(item.text)) {
                // Below Android 6.0 the picker opens directly. Request code 1235 must match the
                // first branch in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1235);
                } else {
                    openGallery();
                }
            } else if ("拍  照".equals(item.text)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1236 is handled only in onRequestPermissionsResult, which calls
                    // openCamera once the permission is granted.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1236);

                } else {
                    openCamera();
                }
            }
        });
        menuDialog.setMenuItems(menuItems).setGravity(Gravity.CENTER).show();
    }

    /**
     * 权限回调
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, because each request asks for a single
        // permission. A null or empty array counts as a denial and leads to the settings prompt.
        // Other request codes are ignored.
        if (requestCode == 1235) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                showSettingsDialog("您关闭了访问存储空间的权限！去手机设置中修改吧~");
            }
        } else if (requestCode == 1236) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showSettingsDialog("您关闭了访问相机的权限！去手机设置中修改吧~");
            }
        }
    }

    /**
     * Launches the camera through the resource selector for a single square image of 320 x 320.
     * Its request code 1233 is one of the two that onActivityResult accepts.
     */
    private void openCamera() {
        ResourceSelectorAPI.with(activity)
                .loader(ImageSelectorLoader.class)
                .sourceType(1)
                .multiSelect(false)
                .requestCode(1233)
                .outputSize(320, 320)
                .aspectRatio(1, 1)
                .startCamera();
    }

    /**
     * Opens the album picker for one square-cropped image, with a filter built from type 2 and the
     * gif extension. Its request code 1235 is the same number used for the storage permission, but
     * the two arrive through different callbacks.
     */
    private void openGallery() {
        ResourceSelectorAPI.with(activity)
                .loader(ImageSelectorLoader.class)
                .sourceType(1)
                .multiSelect(false)
                .requestCode(1235)
                .filters(new SelectableFilter[]{new FileTypeSelectableFilter(2, "gif")})
                .aspectRatio(1, 1)
                .start();
    }

    private void showSettingsDialog(String msg) {
        ConfirmDialog2 confirmDialog2 = new ConfirmDialog2(activity);
        confirmDialog2
                .setMessage(msg)
                .setPositiveButtonText("去设置")
                .setNegativeButtonText("取消");
        confirmDialog2.setButtonClickListener((dialog, which) -> {
            dialog.dismiss();
            // Only button 1 opens the system permission settings; the dialog is dismissed on any
            // button.
            if (which == 1) {
                XiaomiPermissionUtil.openPermissionSettings(activity);
            }
        });
        confirmDialog2.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with the album or camera request code are handled, so a
        // cancelled pick leaves the avatar unchanged.
        if (resultCode == Activity.RESULT_OK && ((requestCode == 1235) || (requestCode == 1233))) {
            List<?> paths = ResourceSelectorAPI.parseResult(resultCode,data);
            if(paths!=null && paths.size()>0){
                // Only the first item is used, in line with multiSelect(false); the cast expects
                // the selector to return LocalResource items.
                String localPath = ((LocalResource) paths.get(0)).path;
                if(!TextUtils.isEmpty(localPath)){
                    // The path is replaced only when non-empty, and the image is shown from a file
                    // URI built from it, not through setAvatar.
                    avatarPath = localPath;
                    avatarView.setImageURI(Uri.fromFile(new File(localPath)));
                }
            }
        }
    }
}
