/*
 * Lets the signed-in user edit their nickname, signature and gender, then sends them to the
 * server. initViews refuses to build the page without a login and a loaded profile; initData fills
 * the inputs from the cached UserBase. On save, a copy of that UserBase gets the new values and
 * goes out as an UpdateUserInfoCall. Only a successful reply puts the copy into the cached profile
 * and posts UserBaseChangedEvent.
 */
package com.duowan.bi.biz.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.ebevent.UserBaseChangedEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.UpdateUserInfoCall;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.EModUserInfo;
import com.duowan.bi.wup.ZB.ModUserInfoRsp;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserProfile;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;

import org.greenrobot.eventbus.EventBus;

/**
 * Edits the signed-in user's name, gender and signature. Saved to the server; the profile in
 * memory and the pages showing it follow once the server agrees.
 */
public class UserProfileEditActivity extends BaseActivity {
    private EditText nicknameInput;
    private EditText remarkInput;
    private RadioButton maleButton;
    private RadioButton femaleButton;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserProfileEditActivity.class));
    }

    @Override
    public int getPageId() {
        return 4;
    }

    @Override
    public boolean initViews() {
        UserProfile profile = UserModel.getUserProfile();
        // Without a login or a profile with a base record, there is nothing to edit, so false is
        // returned before any view is built.
        if (!UserModel.isLogined() || profile == null || profile.tBase == null) {
            return false;
        }
        setContentView(R.layout.user_profile_edit_activity);
        setTitleText("编辑资料");
        setRightText("保存");
        nicknameInput = (EditText) findViewById(R.id.edit_nickname_et);
        remarkInput = (EditText) findViewById(R.id.edit_remark_et);
        maleButton = (RadioButton) findViewById(R.id.edit_gender_male_rb);
        femaleButton = (RadioButton) findViewById(R.id.edit_gender_female_rb);
        return true;
    }

    @Override
    public void initData() {
        UserBase base = UserModel.getUserProfile().tBase;
        nicknameInput.setText(base.sNickname);
        // Puts the cursor at the end of the nickname.
        nicknameInput.setSelection(nicknameInput.getText().length());
        remarkInput.setText(base.sRemark);
        // Gender 1 is male, 2 female, anything else unset.
        maleButton.setChecked(base.eGender == 1);
        femaleButton.setChecked(base.eGender == 2);
    }

    @Override
    public void onRightTextClick() {
        String nickname = nicknameInput.getText().toString().trim();
        // The nickname is trimmed first, so input made only of spaces counts as empty and is
        // rejected.
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showToast("昵称不能为空");
            return;
        }
        // The edits are made on a copy, so if the request fails the cached profile still holds the
        // old values.
        final UserBase base = copyOf(UserModel.getUserProfile().tBase);
        base.sNickname = nickname;
        base.sRemark = remarkInput.getText().toString().trim();
        // If neither button is checked, the stored gender is kept, e.g. a stored 0 stays 0.
        base.eGender = maleButton.isChecked() ? 1 : femaleButton.isChecked() ? 2 : base.eGender;

        UpdateUserInfoCall call = new UpdateUserInfoCall();
        call.userBase = base;
        call.editMode = EModUserInfo._E_USER_INFO;
        showLoadingText("保存中...");
        // ONLY_NET makes the request go to the network.
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                if (isDestroyed()) {
                    return;
                }
                dismissLoading();
                int code = response.getResultCode(UpdateUserInfoCall.class);
                ModUserInfoRsp rsp = response.getResponse(UpdateUserInfoCall.class);
                // Both a non-negative result code and a parsed response are needed to count as
                // saved.
                if (code >= 0 && rsp != null) {
                    UserProfile profile = UserModel.getUserProfile();
                    if (profile != null) {
                        profile.tBase = base;
                        UserModel.saveProfile(profile);
                    }
                    // Other pages showing this user's name or gender update from this event, keyed
                    // by the current uid.
                    EventBus.getDefault().post(new UserBaseChangedEvent(UserModel.getUid(), base));
                    ToastUtil.showSuccess("保存成功");
                    finish();
                } else {
                    // The page stays open with the inputs kept, so the user can save again.
                    ToastUtil.showError("保存失败，请重试");
                }
            }
        }, CachePolicy.ONLY_NET, call);
    }

    /**
     * Makes a deep copy by writing the record to Jce bytes and reading them back into a new
     * UserBase.
     */
    private static UserBase copyOf(UserBase base) {
        UserBase copy = new UserBase();
        copy.readFrom(new com.duowan.taf.jce.JceInputStream(base.toByteArray()));
        return copy;
    }
}
