/*
 * Screen for editing the user's QQ number, pre-filled from the cached profile. initViews sets up a
 * numeric field and the title bar, initData fills the current value, and the right-hand save
 * action validates the text before saveQQ sends a profile-modification request carrying only the
 * user id and the new number. On success the cached profile is updated and saved, and the activity
 * finishes with RESULT_OK and the new number as an extra.
 */
package com.duowan.bi.square;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.square.SettingActivity;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.request.ModUserInfoRequest;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.ModUserInfoRsp;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserProfile;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;

/**
 * 我的页面、修改QQ页面
 *
 */
public class ModifyQQActivity extends BaseActivity implements View.OnClickListener {

    private EditText qqEdit = null;
    private ImageView clearView = null;

    @Override
    public int getPageId() {
        return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean initViews() {

        setContentView(R.layout.square_modify_activity);

        this.qqEdit = (EditText) findViewById(R.id.clear_et);
        // Brings up a numeric keyboard; onRightTextClick still parses the text before saving.
        qqEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.clearView = (ImageView) findViewById(R.id.clear_iv);

        setTitleText("修改QQ号");
        setRightText("保存");

        return true;
    }

    @Override
    public void bindListeners() {
        clearView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        UserProfile userProfile = UserModel.getUserProfile();
        // Without a cached profile and its base info there is nothing to edit, so the screen
        // closes at once.
        if(null == userProfile || null == userProfile.tBase) {
            finish();
            return;
        }
        // A QQ of 0 or less counts as unset and leaves the field empty; e.g. 12345 fills "12345"
        // and puts the cursor at index 5, after the last digit.
        if(userProfile.tBase.lQQ > 0) {
            qqEdit.setText("" + userProfile.tBase.lQQ);
            int index = ("" + userProfile.tBase.lQQ).length();
            qqEdit.setSelection(index);
        } else {
            qqEdit.setText("");
        }
    }

    @Override
    public void onRightTextClick() {
        String qq = qqEdit.getText().toString();
        if(TextUtils.isEmpty(qq)) {
            ToastUtil.showError("QQ号不能为空");
            return;
        }
        if(qq.equals("0")) {
            ToastUtil.showError("QQ号不能为零");
            return;
        }
        // Parsing as a Long rejects text that is not a number or exceeds the long range, such as a
        // 20-digit string.
        try {
            new Long(qq);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ToastUtil.showError("输入格式有误");
            return;
        }
        saveQQ(qq);
    }

    private void saveQQ(final String qq) {
        final UserProfile userProfile = UserModel.getUserProfile();
        showLoadingText("正在保存...");

        final UserProfile req = new UserProfile();
        if (userProfile == null) {
            return;
        }
        // The request profile carries only the id and a fresh UserBase with lQQ set, leaving its
        // other fields unset.
        req.tId = userProfile.tId;
        UserBase userBase = new UserBase();
        userBase.lQQ = new Long(qq);
        req.tBase = userBase;

        ModUserInfoRequest req2 = new ModUserInfoRequest(req, 1);
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse rsp) {
                dismissLoading();
                int res = rsp.getResultCode(ModUserInfoRequest.class);
                ModUserInfoRsp rspData = rsp.getResponse(ModUserInfoRequest.class);
                // Network failure is checked first; a response body is then required before the
                // result code picks between success and the server's own message.
                if (res == ResponseCode2.NETWORK_UNAVAILABLE) {
                    ToastUtil.showErrorById(R.string.net_null);
                } else if (rspData != null){
                    if (res > -1) {
                        // The cached profile changes only after the server accepts the update; it
                        // is then persisted and returned to the caller under the ModifiedQQ extra.
                        userProfile.tBase.lQQ = new Long(qq);
                        ToastUtil.showSuccess("修改成功");
                        UserModel.saveProfile(userProfile);

                        Intent intent = new Intent(ModifyQQActivity.this, SettingActivity.class);
                        intent.putExtra("ModifiedQQ", userProfile.tBase.lQQ);
                        ModifyQQActivity.this.setResult(RESULT_OK, intent);
                        ModifyQQActivity.this.finish();

                    } else {
                        ToastUtil.showError(rspData.sMsg);
                    }
                } else {
                    ToastUtil.showError("服务端响应失败");
                }
            }
        }, CachePolicy.ONLY_NET, req2);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_iv:
                qqEdit.setText("");
                break;
        }
    }
}
