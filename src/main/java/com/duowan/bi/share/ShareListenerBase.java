/*
 * Turns share results into delayed toasts and, on success, a level-task request. On success,
 * onShareResult posts an info toast 500 ms later and calls LevelTaskProto with the subclass's
 * share type. That callback shows the level-up display or the returned message, but only while the
 * context's activity is still alive. Cancel and failure each post a delayed error toast.
 */
package com.duowan.bi.share;

import android.app.Activity;
import android.content.Context;

import com.bigger.share.ShareUIListener;
import com.bigger.share.entity.ShareEntity;
import com.bigger.share.entity.ShareResult;
import com.duowan.bi.proto.request.LevelTaskProto;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.ToastUtil;
import com.dralavo.commonutil.thread.TaskExecutor;
import com.dralavo.commonutil.util.Method;

public abstract class ShareListenerBase implements ShareUIListener {
    /**
     * Kept for the level-task callback, which resolves the activity from it only when the result
     * arrives.
     */
    private Context context;
    public ShareListenerBase(Context context) {
        this.context = context;
    }

    /**
     * Posting to the main handler with a 500 ms delay makes the toast run on the main thread
     * whatever thread calls this.
     */
    private void showInfoDelayed(final String message) {
        TaskExecutor.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showInfo(message);
            }
        }, 500);
    }

    @Override
    public void onShareResult(ShareEntity shareEntity, ShareResult shareResult) {
        if(shareResult != null) {
            ShareResult.ResultCode code = shareResult.getResultCode();
            if(ShareResult.ResultCode.SUCCESS == code) {
                showInfoDelayed("");
                LevelTaskProto.requestLevelTask(getShareType(), new Method.Func1<LevelTaskProto.LevelTaskResult, Void>() {

                    @Override
                    public Void invoke(LevelTaskProto.LevelTaskResult s) {
                        // A null context or result skips all UI, and a missing or finishing
                        // activity also stops here, so nothing is drawn on a closing screen.
                        if(context != null && s != null) {
                            Activity activity = AppContextHolder.getActivity(context);
                            if ((activity == null) || activity.isFinishing()) {
                                return null;
                            }
                            // Success shows the level-up display; otherwise the result's message
                            // is toasted after the same delay.
                            if(s.success) {
                                LevelTaskProto.showLevelUp(activity);
                            } else {
                                showInfoDelayed(s.message);
                            }
                        }
                        return null;
                    }
                });

            } else if(ShareResult.ResultCode.CANCEL == code) {
                showErrorDelayed("");
            } else if(ShareResult.ResultCode.FAIL == code) {
                showErrorDelayed("");
            }
        }
    }

    /**
     * Subclasses supply the share type that is passed to requestLevelTask.
     */
    protected abstract int getShareType();

    /**
     * Uses the same 500 ms main-thread posting as showInfoDelayed, but shows an error toast.
     */
    private void showErrorDelayed(final String message) {
        TaskExecutor.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showError(message);
            }
        }, 500);
    }
}
