/*
 * Activity that lets a signed-in user add pictures to an existing emoticon package named by the
 * emoticon_id extra. Pressing the right-hand text hands the image upload to the base class, which
 * reports back through onUploadComplete. A successful upload sends the collected URLs with
 * addEmoticonImages, while a failed one opens a retry dialog. The uploading flag and
 * hasPendingUploads() block a second submit and make leaving the page ask for confirmation. A
 * successful add posts EmoticonAddedEvent and closes the page.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.duowan.bi.R;
import com.duowan.bi.doutu.view.EmoticonAddImgGridView;
import com.duowan.bi.ebevent.EmoticonAddedEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.UpdateEmoticonRequest;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.utils.NetUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AddEmoticonImgActivity extends EmoticonImgUploadBaseActivity {
    private EmoticonAddImgGridView picGridView;
    private long userId = 0;

    private boolean uploading = false;
    private String emoticonId = null;

    @Override
    public int getPageId() {
        return 1;
    }

    /**
     * uploading stays set while the request runs. On success the page finishes. On failure it
     * stays open with the loading indicator dismissed.
     */
    private void uploadEmoticons(HashMap<String, String> uploadedUrls) {
        uploading = true;
        UpdateEmoticonRequest.addEmoticonImages(userId, emoticonId, collectUploadedUrls(uploadedUrls), new ProtoCallback2() {

            @Override
            public void onResponse(ProtoResponse response) {
                uploading = false;
                dismissLoading();
                // A null response counts as failure, as does any result code other than SUCCESS.
                if (response != null && response.resultCode == ResponseCode2.SUCCESS) {
                    ToastUtil.showSuccess("添加表情成功！");
                    EventBus.getDefault().post(new EmoticonAddedEvent(emoticonId));
                    finish();
                } else {
                    ToastUtil.showError("添加表情失败！");
                }
            }
        });
    }

    /**
     * With no network, which 0 closes the page and any other value reopens this dialog with the
     * same count. With a network, 0 submits what getUploadedUrls() returns and other values restart
     * the upload.
     */
    private void showRetryDialog(final int count) {
        ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setMessage(count + "张表情上传失败，\n要再试一下吗？")
                .setNegativeText("放弃").setPositiveText("继续上传").setPositiveTextColor(0xFF999999)
                .setNegativeTextColor(0xFF333333);
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (NetUtils.NetType.NULL == NetUtils.getNetType()) {
                    ToastUtil.showMessage(R.string.net_null);
                    dialog.dismiss();
                    if (which == 0) {
                        finish();
                    } else {
                        // Builds a new dialog with the same count, so the choice keeps being
                        // offered until the network returns or the user gives up.
                        showRetryDialog(count);
                    }
                } else {
                    if (which == 0) {
                        showLoading();
                        uploadEmoticons(getUploadedUrls());
                    } else {
                        startUpload();
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirmation shown when leaving with work in progress. which 0 finishes the activity, and
     * any other button only dismisses the dialog and keeps the page.
     */
    private void onUploadFinished() {
        ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setMessageResId(R.string.cancel_upload_emo_pkg_dialog_text)
                .setNegativeText("不要了").setPositiveText("继续创建").setPositiveTextColor(0xFF999999)
                .setNegativeTextColor(0xFF333333);
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns false without setting a layout when the emoticon_id extra is empty or no user
     * profile with tId is available. Otherwise it records the user id and registers the picture
     * grid with the base class.
     */
    @Override
    public boolean initViews() {
        emoticonId = getIntent().getStringExtra("emoticon_id");
        if (TextUtils.isEmpty(emoticonId)) {
            return false;
        }
        if (UserModel.getUserProfile() == null || UserModel.getUserProfile().tId == null) {
            return false;
        }
        userId = UserModel.getUserProfile().tId.lUid;

        setContentView(R.layout.add_emoticon_img_activity);
        picGridView = findViewById(R.id.add_pic_view);
        setImageGrid(picGridView);
        return true;
    }

    @Override
    public void bindListeners() {
    }

    @Override
    public void initData() {
        setTitleText("添加表情");
        setRightText("完成");
    }

    @Override
    public void onRightTextClick() {
        // Ignores taps while images are still uploading or the add request is in flight, and also
        // when the grid holds one entry or fewer.
        if (hasPendingUploads() || uploading) return;

        if (picGridView.getPictures().size() <= 1) return;

        showLoading();

        // The base implementation takes over from here. Submit is greyed out and made unclickable
        // until onUploadComplete makes it clickable again.
        super.onRightTextClick();
        setSubmitEnabled(false);
    }

    @Override
    public void onBackPressed() {
        onBackClicked();
    }

    /**
     * Without a user profile, the page is not opened and ImageViewerLauncher.launch is called
     * instead.
     */
    public static void start(final Context context, String emoticonId) {
        if (UserModel.getUserProfile() == null) {
            ImageViewerLauncher.launch(context);
            return;
        }
        Intent i = new Intent(context, AddEmoticonImgActivity.class);
        i.putExtra("emoticon_id", emoticonId);
        context.startActivity(i);
    }


    private void setSubmitEnabled(boolean enable) {
        setRightTextClickable(enable);
        if (enable) {
            setRightTextColor(0xFF000000);
        } else {
            setRightTextColor(0xFF999999);
        }
    }

    @Override
    protected void onUploadComplete(boolean success, HashMap<String, String> uploadUrls, final int failCount) {
        // The callback can arrive after the activity has been destroyed, and in that case nothing
        // is touched.
        if (isDestroyed()) return;

        setRightTextClickable(true);

        if (success) {
            uploadEmoticons(uploadUrls);
        } else {
            dismissLoading();
            showRetryDialog(failCount);
        }
    }

    @Override
    public void onBackClicked() {
        // Any one of these three conditions sends back presses to the confirmation dialog instead
        // of closing directly.
        if (hasPendingUploads() || uploading || picGridView.getPictures().size() > 1) {
            onUploadFinished();
            return;
        }
        super.onBackClicked();
    }
}
