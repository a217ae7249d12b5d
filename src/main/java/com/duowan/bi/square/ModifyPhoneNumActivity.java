/*
 * Lets the user edit the phone number stored in the cached user profile. initData prefills the
 * field from UserModel, or closes the screen when there is no profile or base info. Tapping the
 * title bar's right-hand text checks the input and then sends a ModUserInfoRequest that carries
 * only the profile id and the new number. The reply goes to a ModifyPhoneListener, which is given
 * the current profile and the new number.
 */
package com.duowan.bi.square;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.ModUserInfoRequest;
import com.duowan.bi.view.ToastUtils;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserProfile;
import com.funbox.lang.wup.CachePolicy;

public class ModifyPhoneNumActivity extends BaseActivity implements View.OnClickListener{

    private EditText phoneEt = null;
    private ImageView clearIv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.square_modify_activity);
        phoneEt = findView(R.id.clear_et);
        clearIv = findView(R.id.clear_iv);
        setTitleText("修改手机号");
        setRightText("保存");
        return true;
    }

    @Override
    public void bindListeners() {
        clearIv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        UserProfile userProfile = UserModel.getUserProfile();
        if (userProfile != null && userProfile.tBase != null) {
            // A stored value of "0" counts as no number, so the field stays empty and shows its
            // hint.
            if (!userProfile.tBase.sPhone.equals("0")) {
                phoneEt.setText(userProfile.tBase.sPhone);
                int length = userProfile.tBase.sPhone.length();
                // Puts the caret after the last character so typing appends. For example, an
                // 11-digit number gives selection 11.
                phoneEt.setSelection(length);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_iv:
                // Only empties the field. Nothing is saved until the right-hand text is tapped.
                phoneEt.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRightTextClick() {
        String phone = phoneEt.getText().toString();

        // The empty check runs on the raw text. Whitespace-only input such as "   " passes here,
        // but its trimmed length is 0, so the length check below rejects it.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("手机号不能为空");
            return;
        }
        // The trimmed length must be 11, and the trimmed text is what gets sent.
        if ((phone.trim().length()) != 11) {
            ToastUtils.show("请输入正确的手机号！");
            return;
        }

        requestPhoneChange(phone.trim());
    }

    private void requestPhoneChange(final String phone) {
        UserProfile userProfile = UserModel.getUserProfile();
        showLoading();
        // Builds a new, partial profile instead of editing the cached one. Only tId and a fresh
        // UserBase holding the phone are set, and every other field keeps its default.
        final UserProfile newUserProfile = new UserProfile();
        newUserProfile.tId = userProfile.tId;
        UserBase mBase = new UserBase();
        mBase.sPhone = phone;
        newUserProfile.tBase = mBase;
        ModUserInfoRequest request = new ModUserInfoRequest(newUserProfile, 2);
        // ONLY_NET sends the change to the server without going through the cache. The listener
        // receives the unchanged cached profile and the new number.
        sendWupRequest(new ModifyPhoneListener(this, userProfile, phone), CachePolicy.ONLY_NET, request);
    }
}
