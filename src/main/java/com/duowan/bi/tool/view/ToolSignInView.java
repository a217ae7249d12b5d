/*
 * A sign-in button drawn in one of two styles from signState: 1 means signed in, and any other
 * value means not signed in. It registers with EventBus when created. A SignInEvent marks it
 * signed, and a UserProfileEvent makes it query the server again through refreshSignState. A click
 * goes to an outside listener when one is set. Otherwise it checks the network and the login,
 * starts the level task when not yet signed, and opens the sign page. The owner must call
 * unregister to cancel the state request and leave EventBus.
 */
package com.duowan.bi.tool.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.account.sign.SignActivity;
import com.duowan.bi.ebevent.SignInEvent;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.LevelTaskProto;
import com.duowan.bi.proto.request.SignInStateProto;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.SignInStateRsp;
import com.duowan.bi.wup.ZB.UserId;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.Method;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ToolSignInView extends TextView implements View.OnClickListener {

    private Activity activity;
    private OnClickListener clickListener;
    /**
     * 0 means not signed in. The server's iState is stored here as received.
     */
    private int signState = 0;

    public ToolSignInView(Context context) {
        this(context, null);
    }

    public ToolSignInView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolSignInView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.activity = AppContextHolder.getActivity(context);
        setOnClickListener(this);
        // Shows the not-signed style until a server reply or an event says otherwise.
        updateButtonState();
        // This registration lasts until unregister is called.
        EventBus.getDefault().register(this);
    }


    private void updateButtonState() {
        if (signState == 1) {
            setBackgroundResource(R.drawable.bg_ffffff_bg_999999_bd);
            setText("已签到");
            setTextColor(0xff999999);
        } else {
            setBackgroundResource(R.drawable.bi_btn_yellow_bg_selector);
            setText("签到");
            setTextColor(0xff262626);
        }
    }

    private void querySignState() {
        // Any non-null result marks the button as signed in, whatever the outcome. limitReached
        // shows a toast, success opens the level-up display on the activity, and anything else
        // shows the server message as a failure.
        LevelTaskProto.requestLevelTask(1, new Method.Func1<LevelTaskProto.LevelTaskResult, Void>() {
            @Override
            public Void invoke(LevelTaskProto.LevelTaskResult levelTaskResult) {
                if (levelTaskResult != null) {
                    signState = 1;
                    updateButtonState();
                    if (levelTaskResult.limitReached) {
                        ToastUtil.showSuccess("已签到！");
                    } else {
                        if (levelTaskResult.success) {
                            LevelTaskProto.showLevelUp(activity);
                        } else {
                            ToastUtil.showFailure(levelTaskResult.message);
                        }
                    }
                }
                return null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // An outside listener replaces all default handling, including the analytics event.
        if (clickListener != null) {
            clickListener.onClick(v);
            return;
        }
        MobclickAgent.onEvent(getContext(), "ToolSignBtnClick");
        if (NetUtils.NetType.NULL == NetUtils.getNetType()) {
            ToastUtil.showWarning(R.string.net_null);
        } else {
            if (UserModel.isLogined()) {
                // The level task is only requested while not signed in. The sign page opens
                // straight away in both cases, without waiting for the request.
                if (signState == 0) {
                    querySignState();
                }
                SignActivity.start(activity);
            } else {
                ImageViewerLauncher.startLogin(activity);
            }
        }
    }

    public void setSignInClickListener(OnClickListener signInClickListener) {
        this.clickListener = signInClickListener;
    }

    public void refreshSignState() {
        UserId userId = CommonUtils.getUserId();
        // The query is skipped when there is no user id or the uid is 0.
        if (userId != null && userId.lUid != 0) {
            // The view's hashCode is the request key, matching the cancel in unregister.
            WupMaster.create(hashCode(), new SignInStateProto())
                    .execute(CachePolicy.ONLY_NET, new ProtoCallback() {
                        @Override
                        public void onResponse(WupResponse response) {
                            int code = response.getResultCode(SignInStateProto.class);
                            SignInStateRsp rsp = response.getResponse(SignInStateProto.class);
                            // A negative result code or a missing body leaves the current state
                            // unchanged.
                            if (code > -1 && rsp != null) {
                                signState = rsp.iState;
                                updateButtonState();
                            }
                        }
                    });
        }
    }

    public void unregister() {
        WupMaster.cancel(hashCode());
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(UserProfileEvent event) {
        if (event != null) {
            refreshSignState();
        }
    }

    @Subscribe
    public void onEventMainThread(SignInEvent event) {
        signState = 1;
        updateButtonState();
    }
}
