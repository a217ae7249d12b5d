/*
 * Runs the sign-in screen, where a main layout shows a fortune card, a material card and a friend
 * card, all filled from one sign-in recommendation request. initData compares today's date with
 * the date saved after the last complete response to choose cache or network. loadSignData sets
 * layout state 1 before sending, 0 after a complete response, and 2 on no network, no profile or a
 * failed network load. A failed cache load falls back to the network once. Closing by button or
 * back slides the layout down before finishing. EventBus registration in bindListeners is paired
 * with unregistration in onDestroy, and relation-change events are passed on to the layout.
 */
package com.duowan.bi.account.sign;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.account.sign.view.SignCardFortuneLayout;
import com.duowan.bi.account.sign.view.SignCardFriendLayout;
import com.duowan.bi.account.sign.view.SignCardMaterialLayout;
import com.duowan.bi.account.sign.view.SignMainLayout;
import com.duowan.bi.ebevent.SignDataLoadedEvent;
import com.duowan.bi.ebevent.UserRelationChangeEvent;
import com.duowan.bi.entity.SignRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.SignInRecommendRequest;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.wup.CachePolicy;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.PrefUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 签到界面
 */

public class SignActivity extends BaseActivity {

    private SignMainLayout mainLayout;
    private View closeButton;

    /**
     * Uses the same fade pair that the finish override applies, so entering and leaving look
     * alike.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SignActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_enter_anim_fade, R.anim.activity_exit_anim_fade);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.sign_activity);

        mainLayout = (SignMainLayout) findViewById(R.id.sign_main_layout);
        closeButton = findViewById(R.id.btn_close);

        // The three cards are added in this order before initCards runs on them.
        mainLayout.addCards(new SignCardFortuneLayout(this),
                new SignCardMaterialLayout(this),
                new SignCardFriendLayout(this));
        mainLayout.initCards();
        return true;
    }

    @Override
    public void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });
        // The button stays hidden until the layout's animation-end callback below makes it
        // visible, so the user cannot exit before the cards finish animating.
        closeButton.setVisibility(View.GONE);

        mainLayout.setOnAnimationEndListener(new Method.Func<Void>() {
            @Override
            public Void invoke() {
                closeButton.setVisibility(View.VISIBLE);
                return null;
            }
        });

        // This registration is paired with the unregister call in onDestroy, which keeps the bus
        // from holding a finished activity.
        EventBus.getDefault().register(this);

        mainLayout.setSignReloadListener(new Method.Func<Void>() {
            @Override
            public Void invoke() {
                // With a profile that has tBase, a reload always goes to the network and skips the
                // cache. Without one, it calls ImageViewerLauncher.launch with this activity.
                if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tBase != null) {
                    loadSignData(CachePolicy.ONLY_NET);
                } else {
                    ImageViewerLauncher.launch(SignActivity.this);
                }
                return null;
            }
        });
    }

    /**
     * Guards the exit so repeated back presses or clicks start only one slide animation. It is
     * never reset because the activity finishes afterwards.
     */
    private boolean exiting = false;

    private void exitWithAnimation() {
        if (!exiting) {
            closeButton.setVisibility(View.GONE);
            exiting = true;
            StatisticsUtil2.onEvent(this, "SignExitBtnClick");

            // Moves the layout on the Y axis from 0 to its own measured height, sliding it fully
            // off the bottom. fillAfter keeps it there until finish runs.
            TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, mainLayout.getMeasuredHeight());
            ta.setDuration(200);
            ta.setFillAfter(true);
            mainLayout.startAnimation(ta);
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // finish is called only when the slide ends, so the overridden finish adds the
                    // fade after the slide.
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    protected int getTitleBarLayoutId() {
        return -1;
    }

    @Override
    public void initData() {
        // Both strings use yyyy-MM-dd. If they match, the cache is read; otherwise the network is
        // used. A null (never stored) never equals today, so the first run always goes to the
        // network.
        String lastDateStr = PrefUtil.getString(R.string.pref_key_last_sign_day_s, null);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowDateStr = sdf.format(new Date(System.currentTimeMillis()));
        loadSignData(nowDateStr.equals(lastDateStr) ? CachePolicy.ONLY_CACHE : CachePolicy.ONLY_NET);
    }

    private void loadSignData(final CachePolicy cachePolicy) {
        // Only network loads check connectivity, so a cache load can still proceed offline.
        if (cachePolicy == CachePolicy.ONLY_NET && NetUtils.NetType.NULL == NetUtils.getNetType()) {
            ToastUtil.show(R.string.net_null);
            mainLayout.setSignState(2);
            return;
        }
        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tBase != null) {
            mainLayout.setSignState(1);
            // The request is built from the profile's sConstellation field.
            SignInRecommendRequest request = new SignInRecommendRequest(UserModel.getUserProfile().tBase.sConstellation);
            sendRequest(new ProtoCallback2() {
                @Override
                public void onResponse(ProtoResponse response) {
                    // Drops responses that arrive after destroy, because mainLayout has already
                    // been released by then.
                    if (isDestroyed()) return;
                    SignRsp signRsp = response.getResponse(SignInRecommendRequest.class);
                    // All three cards must be present with non-empty sign-in lists; a missing or
                    // empty part counts as a failed load.
                    if (signRsp != null && signRsp.sFortuneCard != null
                            && null != signRsp.sFortuneCard.sSignInList
                            && signRsp.sFortuneCard.sSignInList.size() > 0
                            && signRsp.sMaterialCard != null
                            && null != signRsp.sMaterialCard.sSignInList
                            && signRsp.sMaterialCard.sSignInList.size() > 0
                            && signRsp.sFriendCard != null
                            && null != signRsp.sFriendCard.sSignInList
                            && signRsp.sFriendCard.sSignInList.size() > 0) {
                        // 存储一个标识
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String nowDateStr = sdf.format(new Date(System.currentTimeMillis()));
                        // Saving today's date makes later opens on the same day read from the
                        // cache.
                        PrefUtil.putString(R.string.pref_key_last_sign_day_s, nowDateStr);

                        mainLayout.setSignData(signRsp.sFortuneCard, signRsp.sMaterialCard, signRsp.sFriendCard, cachePolicy);
                        mainLayout.setSignState(0);
                        EventBus.getDefault().post(new SignDataLoadedEvent());
                    } else {
                        // A cache load retries once from the network. A network failure sets state
                        // 2 instead of recursing, so this cannot loop.
                        if (cachePolicy == CachePolicy.ONLY_CACHE) {
                            loadSignData(CachePolicy.ONLY_NET);
                        } else {
                            mainLayout.setSignState(2);
                        }
                    }
                }
            }, cachePolicy, request);
        } else {
            mainLayout.setSignState(2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The first argument is true only for request code 0. On a grant, the code is passed to
        // the layout; otherwise a storage-denied dialog is shown.
        if (PermissionUtils.isPermissionGranted(requestCode == 0,
                permissions, grantResults)) {
            mainLayout.onPermissionGranted(requestCode);
        } else {
            PermissionUtils.showStorageDeniedDialog(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back runs the same guarded slide-out instead of finishing at once.
        exitWithAnimation();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_enter_anim_fade, R.anim.activity_exit_anim_fade);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API level 26 gets an unspecified orientation; every other level is locked to portrait.
        if (Build.VERSION.SDK_INT == 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mainLayout.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainLayout.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Layout resources are released before the bus unregistration that matches bindListeners.
        mainLayout.release();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(UserRelationChangeEvent changeEvent) {
        mainLayout.setRelationChangeEvent(changeEvent);
    }
}
