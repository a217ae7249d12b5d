/*
 * Collects a nickname, gender and avatar after a phone sign-up and saves them as the user's
 * profile. launch passes the uid, access token and phone number as extras, and initData reads them
 * and closes the page when the uid or token is unusable. A tap on the submit view validates the
 * nickname. It then either saves straight away when the avatar already has a net path, or uploads
 * the image first and lets AvatarLoadListener call saveProfile when the upload ends. saveProfile
 * sends a ModUserInfoRequest; on success it stores the profile as a phone login, posts it on the
 * EventBus and finishes after a level-task request.
 */
package com.duowan.bi.account.login.phone;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.request.LevelTaskProto;
import com.duowan.bi.proto.request.ModUserInfoRequest;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.view.ImageUploadView;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.EGender;
import com.duowan.bi.wup.ZB.ModUserInfoRsp;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserId;
import com.duowan.bi.wup.ZB.UserProfile;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.util.Method;

import org.greenrobot.eventbus.EventBus;

public class PhoneUserInfoModifyActivity extends BaseActivity implements View.OnClickListener {

    private TextView submitTv;
    private CheckBox maleCheckBox, femaleCheckBox;
    private EditText nicknameEt;
    private ImageUploadView avatarView;

    private long uid;
    /**
     * saveProfile writes accessToken into the profile's UserId and phoneNum into its UserBase;
     * both come from intent extras.
     */
    private String accessToken = "";
    private String phoneNum = "";

    /**
     * Holds the value from the last valid submit. The default generated in initData is shown only
     * as a hint, because onClick overwrites this field and rejects an empty entry.
     */
    private String nickname = "";
    /**
     * The gender sent by saveProfile; the checkbox listener keeps it in step with whichever box is
     * ticked.
     */
    private boolean male = true;

    @Override
    public boolean initViews() {
        setContentView(R.layout.phone_userinfo_modify_activity);
        setTitleText("资料填写");

        submitTv = findViewById(R.id.submit_tv);
        maleCheckBox = findViewById(R.id.male_checkbox);
        femaleCheckBox = findViewById(R.id.female_checkbox);
        nicknameEt = findViewById(R.id.nickname_et);
        avatarView = findViewById(R.id.avatar_view);

        ImageView tagIcon = avatarView.getTagIcon();
        tagIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.phone_avatar_modify_icon));

        // Pins the tag icon to the bottom-right corner of the avatar view, 10 dp in from each
        // edge, converted to pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, DensityUtil2.dip2px(10.0F), DensityUtil2.dip2px(10.0F));
        tagIcon.setLayoutParams(layoutParams);

        return true;
    }

    @Override
    public void initData() {
        super.initData();
        // A missing uid extra yields -1, which the check below treats as invalid.
        uid = getIntent().getLongExtra("uid", -1);
        accessToken = getIntent().getStringExtra("access_token");
        phoneNum = getIntent().getStringExtra("phone_num");
        if (!TextUtils.isEmpty(phoneNum)) {
            // Set only when a phone number arrived, giving a hint such as "nickname Biu-" plus the
            // current millis. It is hint text, not field content, so the user must still type a
            // nickname.
            nickname = "Biu-" + System.currentTimeMillis();
            String hint = "昵称 " + nickname;
            nicknameEt.setHint(hint);
        }

        // finish does not end this method, so the avatar lookup below still runs.
        if (uid <= 0 || TextUtils.isEmpty(accessToken)) {
            ToastUtil.showError("用户Uid错误");
            finish();
        }

        // Shows the cached profile's icon, if there is one, as the starting avatar.
        if (UserModel.getUserProfile() != null
                && UserModel.getUserProfile().tBase != null
                && null != UserModel.getUserProfile().tBase.sIcon) {
            ImageSelectorUtil.loadImage(avatarView.getSimpleDraweeView(), UserModel.getUserProfile().tBase.sIcon);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (null != avatarView) {
            avatarView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        boolean success = true;
        String nickname = nicknameEt.getText().toString().trim();

        // The checks run on trimmed text, so only inner spaces trip the second test, e.g. "a b".
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showError("昵称不能为空");
            success = false;
        } else if (nickname.contains(" ")) {
            ToastUtil.showError("昵称不能包含空格");
            success = false;
        }

        if (!success) {
            return;
        }

        this.nickname = nickname;

        // A non-empty net path means the avatar needs no upload and is saved at once.
        String avatar = avatarView.getAvatarNetPath();

        if (!TextUtils.isEmpty(avatar)) {
            showLoading();
            saveProfile(avatar);
        } else {
            // The listener is built once and reused on later taps.
            if (null == avatarListener) {
                this.avatarListener = new AvatarLoadListener(this);
            }

            showLoading();
            // Both branches show loading first, and saveProfile's response handler dismisses it,
            // whether it is reached directly or through the listener.
            avatarView.upload(avatarListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (null != avatarView) {
            avatarView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void bindListeners() {
        submitTv.setOnClickListener(this);

        // One listener serves both boxes and keeps exactly one of them ticked. Ticking female
        // unticks male, whose callback then sets female as ticked; female already is, so
        // CompoundButton fires no further change and the loop ends.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int id = buttonView.getId();
                if (id == R.id.male_checkbox) {
                    if (buttonView.isChecked()) {
                        male = true;
                        femaleCheckBox.setChecked(false);
                    } else {
                        // Unticking male ticks female instead, which flips the gender rather than
                        // leaving neither box ticked.
                        male = false;
                        femaleCheckBox.setChecked(true);
                    }
                } else if (id == R.id.female_checkbox) {
                    if (buttonView.isChecked()) {
                        male = false;
                        maleCheckBox.setChecked(false);
                    } else {
                        male = true;
                        maleCheckBox.setChecked(true);
                    }
                }
            }
        };

        maleCheckBox.setOnCheckedChangeListener(listener);
        femaleCheckBox.setOnCheckedChangeListener(listener);
    }

    private void saveProfile(String avatar) {
        // Starts from the cached profile when one exists, otherwise a new one, and fills a missing
        // UserId or UserBase the same way.
        UserProfile userProfile = UserModel.getUserProfile();

        if (userProfile == null) {
            userProfile = new UserProfile();
        }

        UserId userId = userProfile.tId;

        if (userId == null) {
            userId = CommonUtils.createUserId();
        }

        // The uid and token from the intent always replace whatever the profile held.
        userId.lUid = uid;
        userId.sAccessToken = accessToken;
        userProfile.tId = userId;

        UserBase userBase = userProfile.tBase;

        if (userBase == null) {
            userBase = new UserBase();
        }

        userBase.sNickname = nickname;
        userBase.sPhone = phoneNum;
        userBase.sIcon = avatar;
        // Gender is sent as the numeric EGender value.
        userBase.eGender = male ? EGender.EG_MALE.value() : EGender.EG_FEMALE.value();
        userProfile.tBase = userBase;

        // The request carries the profile's own UserId, the profile itself and a fixed 13.
        ModUserInfoRequest modUserInfoReq = new ModUserInfoRequest(userProfile.tId, userProfile, 13);
        final UserProfile savedProfile = userProfile;

        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                // Loading is hidden before any branch runs, so every outcome clears it.
                dismissLoading();
                int count = response.getResultCode(ModUserInfoRequest.class);
                ModUserInfoRsp rsp = response.getResponse(ModUserInfoRequest.class);

                // The order matters: network unavailability is checked before a null reply.
                // Success needs both a non-negative code and a returned tBase; otherwise the
                // server message is shown.
                if (count == ResponseCode2.NETWORK_UNAVAILABLE) {
                    ToastUtil.showErrorRes(R.string.net_null);
                } else if (null == rsp) {
                    ToastUtil.showError("服务端响应失败");
                } else if (count > -1 && rsp.tBase != null) {
                    // The server's UserBase replaces the locally built one before the profile is
                    // stored and broadcast.
                    savedProfile.tBase = rsp.tBase;
                    ToastUtil.showSuccess("修改成功");
                    UserModel.saveLogin(savedProfile, UserModel.LoginType.PHONE);
                    EventBus.getDefault().post(new UserProfileEvent(savedProfile));
                    finishWithLevelTask();
                } else {
                    ToastUtil.showError(rsp.sMsg);
                }

            }
        }, CachePolicy.ONLY_NET, modUserInfoReq);
    }

    private void finishWithLevelTask() {
        // Requests task 6 after a save. The page finishes whenever the callback runs, and the
        // level-up or message is shown only when a result arrived and the page is still alive.
        LevelTaskProto.requestLevelTask(6, new Method.Func1<LevelTaskProto.LevelTaskResult, Void>() {
            @Override
            public Void invoke(LevelTaskProto.LevelTaskResult levelTaskResult) {
                if (!isDestroyed() && levelTaskResult != null) {
                    if (levelTaskResult.success) {
                        LevelTaskProto.showLevelUp(PhoneUserInfoModifyActivity.this);
                    } else {
                        ToastUtil.showSuccess(levelTaskResult.message);
                    }
                }
                finish();
                return null;
            }
        });
    }

    @Override
    public int getPageId() {
        return 0;
    }

    /**
     * Created on the first tap in onClick that needs an upload.
     */
    private AvatarLoadListener avatarListener;

    /**
     * Reaches the page through WeakHolder's get(), and each save path checks for null and a
     * destroyed page before calling saveProfile.
     */
    private static class AvatarLoadListener extends WeakHolder<PhoneUserInfoModifyActivity> implements IDownloadListener {

        public AvatarLoadListener(PhoneUserInfoModifyActivity owner) {
            super(owner);
        }

        @Override
        public void onLoadingStarted(String uri) {

        }

        @Override
        public void onLoadingComplete(String uri, String filePath) {
            if (null != get() && !get().isDestroyed()) {
                // The local file path is turned into a net URL; an empty path saves an empty icon.
                String url = TextUtils.isEmpty(filePath) ? "" : CommonUtils.toNetUrl(filePath);
                get().saveProfile(url);
            }
        }

        @Override
        public void onLoadingProgressUpdate(String uri, int progress) {

        }

        @Override
        public void onLoadingFailed(String uri, String failReason) {
            // A failed upload still saves the profile, with an empty icon.
            if (null != get() && !get().isDestroyed()) {
                get().saveProfile("");
            }
        }
    }

    public static void launch(Context context, long uid, String accessToken, String phoneNum) {
        Intent intent = new Intent(context, PhoneUserInfoModifyActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("access_token", accessToken);
        intent.putExtra("phone_num", phoneNum);
        // With CLEAR_TOP and SINGLE_TOP together, activities above an existing instance are
        // cleared and that instance receives this intent instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }


}
