/*
 * Handles the server's answer to a phone number change. The profile and the new number are
 * captured when the request is made. Only on success is the number written into that profile, the
 * profile saved and the screen closed.
 */
package com.duowan.bi.square;

import com.duowan.bi.R;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.request.ModUserInfoRequest;
import com.duowan.bi.view.ToastUtils;
import com.duowan.bi.wup.ZB.ModUserInfoRsp;
import com.duowan.bi.wup.ZB.UserProfile;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;

/**
 * The answer to a phone number change: on success the stored profile takes the new number and
 * the screen closes; otherwise the server's message is shown and the screen stays.
 */
class ModifyPhoneListener extends WeakHolder<ModifyPhoneNumActivity> implements ProtoCallback {
    /**
     * This profile object is changed in place on success, before it is saved.
     */
    private final UserProfile userProfile;
    private final String phone;

    ModifyPhoneListener(ModifyPhoneNumActivity activity, UserProfile userProfile, String phone) {
        super(activity);
        this.userProfile = userProfile;
        this.phone = phone;
    }

    @Override
    public void onResponse(WupResponse rsp) {
        ModifyPhoneNumActivity activity = get();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // Dismissed before any branch, so the loading view goes away on every outcome.
        activity.dismissLoading();
        int res = rsp.getResultCode(ModUserInfoRequest.class);
        ModUserInfoRsp rspData = rsp.getResponse(ModUserInfoRequest.class);
        if (res == ResponseCode2.NETWORK_UNAVAILABLE) {
            ToastUtils.show(activity.getString(R.string.net_null));
        } else if (rspData != null && res > -1) {
            userProfile.tBase.sPhone = phone;
            UserModel.saveProfile(userProfile);
            ToastUtils.show("修改成功");
            activity.finish();
        } else {
            ToastUtils.show(rspData != null ? rspData.sMsg : "服务端响应失败");
        }
    }
}
