package com.duowan.bi.square;

import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.ebevent.CacheClearEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.view.ActionSheetDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 退出登录 in the settings sheet: the local sign-out the account screens use, then the settings close.
 */
class ExitLoginListener extends WeakHolder<SettingActivity> implements ActionSheetDialog.OnItemClickListener {

    ExitLoginListener(SettingActivity activity) {
        super(activity);
    }

    @Override
    public void onItemClick(ActionSheetDialog dialog, int position) {
        SettingActivity activity = get();
        if (activity == null || position != 0) {
            return;
        }
        UserModel.logout(activity);
        EventBus.getDefault().post(new CacheClearEvent());
        activity.finish();
    }
}
