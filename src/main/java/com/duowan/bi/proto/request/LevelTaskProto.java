/*
 * Reports a completed level task of a given type to the zbui servant's notifyTask function and,
 * through requestLevelTask, turns the reply into a LevelTaskResult handed to a callback. On
 * success the level and title fields of the profile held by UserModel are overwritten in place
 * with those from the reply. showLevelUp separately plays a two-second animation over an
 * activity's window, consuming keys and touches until the overlay is removed.
 */
package com.duowan.bi.proto.request;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.LevelTaskReq;
import com.duowan.bi.wup.ZB.LevelTaskRsp;
import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserProfile;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.Method;

public class LevelTaskProto extends WupRequest<LevelTaskRsp> {
    int taskType = 0;

    public LevelTaskProto(int taskType) {
        this.taskType = taskType;
    }

    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbui";
        wupArguments.funcName = "notifyTask";
        LevelTaskReq req = new LevelTaskReq();
        req.tId = CommonUtils.buildUserId(true);
        req.iTaskType = taskType;
        wupArguments.put("tReq", req);
    }

    @Override
    protected LevelTaskRsp parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        if (wupPacket != null && resultCode > -1) {
            return wupPacket.getByClass("tRsp", new LevelTaskRsp());
        }
        return null;
    }

    /**
     * Outcome given to callers: success when the server state is 1, limitReached when code -111
     * comes back for task type 1, otherwise message may carry the server's text.
     */
    public static class LevelTaskResult {
        public boolean success = false;
        public boolean limitReached = false;
        public String message = "";
    }

    public static void showLevelUp(final Activity activity) {
        // Inflated with no parent so it can be added straight to the window's decor view below.
        final RelativeLayout root = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.bi_level_up_layout, null);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        // Consuming every key event and, below, every touch keeps input from reaching the screen
        // beneath while the overlay is shown.
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return true;
            }
        });
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Assumes the layout's first child is an ImageView; the cast fails otherwise.
        final ImageView imageView = (ImageView) root.getChildAt(0);
        imageView.setImageResource(R.drawable.level_up_anim);

        final ViewGroup vRoot = (ViewGroup) activity.getWindow().getDecorView();
        // The cast needs level_up_anim to inflate to an AnimationDrawable.
        final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        vRoot.addView(root);
        animationDrawable.start();
        // Looping is turned on so the animation keeps running until the delayed task stops it.
        animationDrawable.setOneShot(false);
        // Taking focus lets the key listener above receive key events.
        root.requestFocus();
        // After 2000 ms the animation is stopped, the drawable released and the overlay removed
        // from the decor view.
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationDrawable.stop();
                imageView.setImageDrawable(null);
                vRoot.removeView(root);
            }
        }, 2000);
    }

    public static void requestLevelTask(final int taskType, final Method.Func1<LevelTaskResult, Void> callback) {
        // With no logged-in user or no loaded profile nothing is sent and the callback is never
        // called.
        if (!UserModel.isLogined() || UserModel.getUserProfile() == null) {
            return;
        }

        LevelTaskProto proto = new LevelTaskProto(taskType);
        // Keyed by the class's hash code.
        WupMaster.create(Integer.valueOf(LevelTaskProto.class.hashCode()), proto)
                .execute(CachePolicy.ONLY_NET, new ProtoCallback() {
                    @Override
                    public void onResponse(WupResponse response) {
                        int code = response.getResultCode(LevelTaskProto.class);

                        LevelTaskRsp rsp = response.getResponse(LevelTaskProto.class);
                        LevelTaskResult result = null;
                        // State 1 counts as success; any other state gives a result only when sMsg
                        // is non-empty, else result stays null.
                        if (code > -1 && rsp != null) {
                            LevelTaskResult taskResult = new LevelTaskResult();
                            if (rsp.iState == 1) {
                                taskResult.success = true;

                                // Writes the new level and titles into the profile object itself,
                                // so later readers of that same object see them.
                                UserProfile profile = UserModel.getUserProfile();
                                if (profile != null) {
                                    UserBase userBase = profile.tBase;
                                    if (userBase != null) {
                                        userBase.iLevel = rsp.iLevel;
                                        userBase.sTitle = rsp.sTitle;
                                        userBase.sTitleUrl = rsp.sTitleUrl;
                                    }
                                }
                                result = taskResult;
                            } else if (!TextUtils.isEmpty(rsp.sMsg)) {
                                taskResult.message = rsp.sMsg;
                                result = taskResult;
                            }
                        }

                        // Code -111 is negative, so result is still null here; for task type 1 it
                        // becomes a result with only limitReached set, for other types it stays
                        // null.
                        if (code == -111) {
                            if (taskType == 1) {
                                result = new LevelTaskResult();
                                result.limitReached = true;
                            }
                        }

                        // Runs once per reply and may pass null, so the callback has to handle
                        // that.
                        callback.invoke(result);
                    }
                });
    }
}
