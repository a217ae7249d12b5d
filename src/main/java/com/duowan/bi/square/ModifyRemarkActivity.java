/*
 * Screen for editing the user's signature, pre-filled from the cached profile and capped at 30
 * characters. The save action hands the text to saveRemark, which sends a profile-modification
 * request holding only the user id and the new remark, then on success updates and saves the
 * cached profile and finishes with RESULT_OK and the remark as an extra. Unlike the QQ screen, an
 * empty remark is not rejected and is sent as it stands.
 */
package com.duowan.bi.square;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
 * 我的页面、更改个性签名页面
 *
 */
public class ModifyRemarkActivity extends BaseActivity implements View.OnClickListener {

    private EditText remarkEdit = null;
    private ImageView clearView = null;
    private TextView tipView = null;

    @Override
    public int getPageId() {
        return 4;
    }

    @Override
    public boolean initViews() {

        setContentView(R.layout.square_modify_activity);

        this.remarkEdit = (EditText) findViewById(R.id.clear_et);
        this.clearView = (ImageView) findViewById(R.id.clear_iv);
        this.tipView = (TextView) findViewById(R.id.tv_tip);
        tipView.setVisibility(View.VISIBLE);
        // The length filter limits the field to 30 characters, whether typed, pasted or set
        // through setText.
        remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        return true;
    }

    @Override
    public void bindListeners() {
        clearView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setTitleText("个性签名");
        setRightText("保存");

        UserProfile userProfile = UserModel.getUserProfile();
        // Without a cached profile and its base info there is nothing to edit, so the screen
        // closes at once.
        if(null == userProfile || null == userProfile.tBase) {
            finish();
            return;
        }
        // A null or empty remark leaves the field blank; otherwise the cursor goes to its end,
        // e.g. index 8 for an 8-character remark.
        if(!TextUtils.isEmpty(userProfile.tBase.sRemark)) {
            remarkEdit.setText(userProfile.tBase.sRemark);
            remarkEdit.setSelection(userProfile.tBase.sRemark.length());
        }
    }

    @Override
    public void onRightTextClick() {
        String remark = remarkEdit.getText().toString();
        // Length is counted after trimming, so surrounding spaces are ignored: 28 characters plus
        // 2 trailing spaces counts as 28 and passes. The untrimmed text is what gets saved.
        if(remark.trim().length() > 30){
            ToastUtil.showError("个性签名超过了30个字！");
            return;
        }
        saveRemark(remark);
    }

    private void saveRemark(final String remark) {
        final UserProfile userProfile = UserModel.getUserProfile();
        showLoadingText("正在保存...");

        final UserProfile req = new UserProfile();
        if (userProfile == null) {
            return;
        }
        // The request profile carries only the id and a fresh UserBase with sRemark set.
        req.tId = userProfile.tId;
        UserBase userBase = new UserBase();
        userBase.sRemark = remark;
        req.tBase = userBase;

        ModUserInfoRequest req2 = new ModUserInfoRequest(req, 4);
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
                        // is then persisted and returned to the caller under the ModifiedRemark
                        // extra.
                        userProfile.tBase.sRemark = remark;
                        ToastUtil.showSuccess("修改成功");
                        UserModel.saveProfile(userProfile);

                        Intent intent = new Intent(ModifyRemarkActivity.this, SettingActivity.class);
                        intent.putExtra("ModifiedRemark", userProfile.tBase.sRemark);
                        ModifyRemarkActivity.this.setResult(RESULT_OK, intent);
                        ModifyRemarkActivity.this.finish();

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
                remarkEdit.setText("");
                break;
        }
    }
}
