/*
 * Activity for creating a new emoticon package from a name and a set of pictures. Submitting
 * checks the phone-binding state and the name, then lets the base class upload the pictures.
 * onUploadComplete then either creates the package with the uploaded URLs or offers a retry. A
 * created package triggers an EmoticonDetailEvent, a share message listing up to nine pictures,
 * and a CollectChangedEvent, and the page closes after any server reply. The name field is capped
 * at 20 characters by a text watcher registered in bindListeners and removed in onDestroy.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.duowan.bi.R;
import com.duowan.bi.doutu.view.EmoticonAddImgGridView;
import com.duowan.bi.ebevent.CollectChangedEvent;
import com.duowan.bi.ebevent.EmoticonDetailEvent;
import com.duowan.bi.entity.CreateEmoticonRsp;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.me.phoneverification.PhoneVerificationActivity;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.CreateEmoticonRequest;
import com.duowan.bi.proto.request.ShareMessageProto;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.ContentItem;
import com.funbox.lang.utils.NetUtils;
import com.dralavo.commonutil.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class CreateEmoticonPkgActivity extends EmoticonImgUploadBaseActivity {
    private EditText nameEdit;
    private EmoticonAddImgGridView picGridView;
    private long userId = 0;

    private boolean uploading = false;

    @Override
    public int getPageId() {
        return 1;
    }

    /**
     * Validates the trimmed name again and returns without sending a request if it fails. The
     * count reported in the created event is the number of URL map entries, or 0 when the map is
     * null.
     */
    private void uploadPkg(HashMap<String, String> uploadedUrls) {
        final String emoticonName;
        emoticonName = nameEdit.getText().toString().trim();
        if (!super.checkEmoticonName(emoticonName))
            return;

        uploading = true;
        final int uploadCount;
        if (uploadedUrls == null) {
            uploadCount = 0;
        } else {
            uploadCount = uploadedUrls.size();
        }

        CreateEmoticonRequest.create(userId, emoticonName, collectUploadedUrls(uploadedUrls), new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                dismissLoading();
                uploading = false;
                // Success is judged by a non-empty emoticonId in the parsed body, not by a result
                // code. The failure toast prefers the server message and falls back to a fixed
                // text.
                CreateEmoticonRsp rsp = response.getResponse(CreateEmoticonRequest.class);
                if (rsp != null && !TextUtils.isEmpty(rsp.emoticonId)) {
                    ToastUtil.showSuccess("创建表情包成功！");
                    postPkgCreatedEvent(rsp.emoticonId, emoticonName, uploadCount);

                    String url = "http://share.example/unsupport.php?action=emoticonDetail&emoticonId=" + rsp.emoticonId;
                    // The loop walks the URL list from its end. With 12 URLs it takes indices 11
                    // down to 3, giving nine items. With 4 URLs it takes 3, 2, 1 and 0.
                    ArrayList<String> urlList = collectUploadedUrls(uploadedUrls);
                    int listSize = urlList.size();
                    ArrayList<ContentItem> contentList = new ArrayList<>();
                    int max = 9;
                    for (int i = 0; i < listSize && i < max; i++) {
                        ContentItem contentItemEntity = new ContentItem();
                        contentItemEntity.sPicUrl = urlList.get(listSize - 1 - i);
                        contentItemEntity.iContentType = 1;
                        contentList.add(contentItemEntity);
                    }
                    // The content list is capped at nine, but listSize passes the full picture
                    // count.
                    ShareMessageProto.send(10, String.format("我创建了表情包「%s」~来看看啊~", emoticonName), contentList, 4, listSize, url, null);
                    EventBus.getDefault().post(new CollectChangedEvent(1));

                } else {
                    String err = response.message;
                    if (TextUtils.isEmpty(err)) err = "创建表情包失败！";
                    ToastUtil.showError(err);
                }
                // Runs for both outcomes, so a failed create also closes the page.
                finish();
            }
        });
    }

    /**
     * Makes submit tappable and black again before asking, so the user can resubmit after
     * dismissing the dialog.
     */
    private void showRetryDialog(final int count) {
        setSubmitEnabled(true);
        ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setMessage(count + "张表情上传失败，\n要再试一下吗？")
                .setNegativeText("放弃").setPositiveText("继续上传").setPositiveTextColor(0xFF999999)
                .setNegativeTextColor(0xFF333333);
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no network, which 0 closes the page and other values reopen the dialog.
                // With a network, 0 submits what getUploadedUrls() returns and others restart the
                // upload.
                if (NetUtils.NetType.NULL == NetUtils.getNetType()) {
                    ToastUtil.showMessage(R.string.net_null);
                    dialog.dismiss();
                    if (which == 0) {
                        finish();
                    } else {
                        showRetryDialog(count);
                    }
                } else {
                    if (which == 0) {
                        showLoading();
                        uploadPkg(getUploadedUrls());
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
     * Confirmation for leaving mid-creation. which 0 finishes the activity, and any other button
     * just closes the dialog.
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

    @Override
    public void bindListeners() {
        nameEdit.addTextChangedListener(nameWatcher);
    }

    /**
     * Returns false without a layout when there is no user profile with tId. Otherwise it stores
     * the user id and hands the grid to the base class.
     */
    @Override
    public boolean initViews() {
        if (UserModel.getUserProfile() == null || UserModel.getUserProfile().tId == null) {
            return false;
        }
        userId = UserModel.getUserProfile().tId.lUid;
        setContentView(R.layout.create_emoticon_pkg_activity);
        nameEdit = findViewById(R.id.emo_pkg_name_tv);
        picGridView = findViewById(R.id.add_pic_view);
        setImageGrid(picGridView);
        return true;
    }

    @Override
    public void initData() {
        setTitleText("新建表情包");
        setRightText("完成");
        // fromType defaults to 0 when the ext_from extra is absent, and is later passed into
        // EmoticonDetailEvent.
        fromType = getIntent().getIntExtra("ext_from", 0);
    }

    @Override
    public void onRightTextClick() {
        // When needBindPhone() returns false, the phone verification page is opened and submission
        // stops here.
        if (!UserModel.needBindPhone()) {
            PhoneVerificationActivity.start(this);
            return;
        }

        if (!checkEmoticonName(nameEdit.getText().toString().trim())) return;

        // Stops without uploading if checkHasPictures() returns false.
        if (!checkHasPictures()) return;

        // Hides the keyboard before the loading indicator appears. After the base class starts its
        // work, submit stays disabled until the retry dialog re-enables it or the page closes.
        ViewUtil.hideSoftInput(this, nameEdit);

        showLoading();

        super.onRightTextClick();
        setSubmitEnabled(false);
    }

    @Override
    public void onBackPressed() {
        onBackClicked();
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String name = s.toString();
            // Length counts UTF-16 units. Pasting 25 characters keeps the first 20, moves the
            // cursor to the end and shows an error. The setText call re-enters this method with 20
            // characters, which passes the check, so it does not loop.
            if (name.length() > 20) {
                String text = name.substring(0, 20);
                nameEdit.setText(text);
                nameEdit.setSelection(text.length());
                ToastUtil.showError("最多只能20个字！");
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Unregisters the watcher. The null check covers the case where initViews returned false
        // before nameEdit was set.
        super.onDestroy();
        if (nameEdit != null) {
            nameEdit.removeTextChangedListener(nameWatcher);
        }
    }

    private int fromType = 0;

    /**
     * Requires both a profile and a logged-in state. Otherwise ImageViewerLauncher.launch is
     * called and the page is not opened.
     */
    public static void start(final Context context, int from) {
        if (UserModel.getUserProfile() == null || !UserModel.isLogined()) {
            ImageViewerLauncher.launch(context);
            return;
        }
        Intent i = new Intent(context, CreateEmoticonPkgActivity.class);
        i.putExtra("ext_from", from);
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
        // Returns early if the activity was destroyed while uploads ran. On failure, failCount
        // goes to the retry dialog; on success, the create request is sent right away.
        if (isDestroyed()) return;

        if (success) {
            uploadPkg(uploadUrls);
        } else {
            showRetryDialog(failCount);
        }
    }

    @Override
    public void onBackClicked() {
        // Back presses ask for confirmation while uploads or the create request are pending, or
        // when the grid holds more than one entry.
        if (hasPendingUploads() || uploading || picGridView.getPictures().size() > 1) {
            onUploadFinished();
            return;
        }
        super.onBackClicked();
    }

    private void postPkgCreatedEvent(String emoticonId, String emoticonName, int totalCount) {
        EmoticonDetailBean emoticon = new EmoticonDetailBean();
        // Nickname and icon are filled only for a logged-in user with profile base data; otherwise
        // they keep the bean's defaults. The id, name and count are set in every case.
        if (UserModel.isLogined()
                && UserModel.getUserProfile() != null
                && UserModel.getUserProfile().tBase != null) {
            emoticon.sNickname = UserModel.getUserProfile().tBase.sNickname;
            emoticon.sIcon = UserModel.getUserProfile().tBase.sIcon;
        }
        emoticon.uId = userId;
        emoticon.emoticonId = emoticonId;
        emoticon.emoticonName = emoticonName;
        emoticon.totalCount = totalCount;
        EventBus.getDefault().post(new EmoticonDetailEvent(emoticon, fromType));
    }
}
