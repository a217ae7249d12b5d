/*
 * Base fragment that owns one reusable loading dialog, a lazily created main-thread Handler and an
 * optional delayed task that shows the dialog. Subclasses show, delay or cancel the loading
 * through it and post UI work on the handler.
 */
package com.yy.bi.videoeditor.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.widget.VeCommonLoadingDialog;

import tv.athena.core.sly.Sly;
import tv.athena.klog.api.KLog;

public class VEBaseFragment extends Fragment{

    private VeCommonLoadingDialog loadingDialog;
    private Runnable pendingLoadingTask;
    private Handler mainHandler;

    /**
     * Skips a null or already hidden dialog; errors from dismiss are swallowed.
     */
    void dismissLoadingDialog(VeCommonLoadingDialog dialog) {
        if (dialog != null && !dialog.isHidden()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    void showLoadingDialog(VeCommonLoadingDialog.IVeLoadingCancelListener cancelListener) {
        Activity activity = getActivity();
        // Created once and reused; on first use nothing is shown if the activity is gone or
        // finishing.
        if (loadingDialog == null) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            loadingDialog = new VeCommonLoadingDialog();
        }
        try {
            loadingDialog.show(this, "ve base fragment loading show");
            loadingDialog.setCancelListener(cancelListener);
        } catch (Exception e) {
            KLog.debug("VEBaseFragment", e.toString());
        }
    }

    Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Drops a delayed show that has not fired yet, then hides the dialog if it is showing.
     */
    void cancelPendingLoading() {
        if (pendingLoadingTask != null) {
            getMainHandler().removeCallbacks(pendingLoadingTask);
            pendingLoadingTask = null;
        }
        dismissLoadingDialog(loadingDialog);
    }

    @Override
    public void onDestroy() {
        // Removes a pending delayed show so it cannot fire after destruction.
        if (pendingLoadingTask != null) {
            getMainHandler().removeCallbacks(pendingLoadingTask);
            pendingLoadingTask = null;
        }
        super.onDestroy();
        Sly.Companion.unSubscribe(this);
    }

    void showLoadingDelayed(int delayMillis, VeCommonLoadingDialog.IVeLoadingCancelListener listener) {
        // The task is built once and keeps the first listener passed. Later calls only move its
        // deadline: 300 ms at time 0, then 300 ms at 100 ms, shows at 400 ms.
        if (pendingLoadingTask == null) {
            pendingLoadingTask = () -> showLoadingDialog(listener);
        }
        getMainHandler().removeCallbacks(pendingLoadingTask);
        getMainHandler().postDelayed(pendingLoadingTask, delayMillis);
    }
}
