package com.bi.baseui.basecomponent;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.trello.rxlifecycle3.components.support.RxFragment;

import com.bi.basesdk.account.UidProvider;
import com.bi.basesdk.util.NetworkUtils;
import com.bi.baseui.R;
import com.bi.baseui.utils.ToastUtil;
import com.bi.baseui.utils.dialog.DialogManager;

import tv.athena.core.sly.Sly;

/**
 * Base of the music store fragments: a main-thread handler, a loading dialog and a network check.
 */
public class BaseFragment extends RxFragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog loadingDialog;
    private DialogManager dialogManager;
    private View statusView;

    /**
     * The fragment takes its Sly messages (its @MessageBinding methods) while it exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Sly.Companion.subscribe(this);
    }

    @Override
    public void onDestroy() {
        Sly.Companion.unSubscribe(this);
        super.onDestroy();
    }

    /**
     * Covers the fragment's view with a message (picture above text) that nothing is there; the
     * view must be a ViewGroup.
     */
    public void showEmptyStatus(int drawableRes, int textRes) {
        hideStatus();
        if (!(getView() instanceof ViewGroup) || getContext() == null) {
            return;
        }
        TextView message = new TextView(getContext());
        message.setGravity(Gravity.CENTER);
        message.setText(textRes);
        message.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        ((ViewGroup) getView()).addView(message, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        statusView = message;
    }

    /**
     * Covers root (a ViewGroup) with a message (picture above text) that nothing is there; a click
     * on it runs {@link #getLoadListener()}.
     */
    public void showNoData(View root, int drawableRes, CharSequence text) {
        hideStatus();
        if (!(root instanceof ViewGroup) || getContext() == null) {
            return;
        }
        TextView message = new TextView(getContext());
        message.setGravity(Gravity.CENTER);
        message.setText(text);
        message.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        message.setOnClickListener(getLoadListener());
        ((ViewGroup) root).addView(message, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        statusView = message;
    }

    public void showNoData(int drawableRes, CharSequence text) {
        showNoData(getView(), drawableRes, text);
    }

    /**
     * What a click on the no-data message does (load again); null for nothing.
     */
    public View.OnClickListener getLoadListener() {
        return null;
    }

    public void showToast(String message) {
        ToastUtil.showToast(message);
    }

    public boolean isLoggedInCheck() {
        return UidProvider.isLoggedIn();
    }

    public void hideStatus() {
        if (statusView != null && statusView.getParent() instanceof ViewGroup) {
            ((ViewGroup) statusView.getParent()).removeView(statusView);
        }
        statusView = null;
    }

    public Handler getHandler() {
        return handler;
    }

    public DialogManager getDialogManager() {
        if (dialogManager == null) {
            dialogManager = new DialogManager(requireContext());
        }
        return dialogManager;
    }

    /**
     * True if the network is available; else tells the user and gives false.
     */
    public boolean checkNetwork() {
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            return true;
        }
        ToastUtil.showToast(R.string.no_net);
        return false;
    }

    public void showLoading() {
        showLoading(false);
    }

    /**
     * Shows the loading dialog (once); cancelable lets back close it.
     */
    public void showLoading(boolean cancelable) {
        if (getActivity() == null || (loadingDialog != null && loadingDialog.isShowing())) {
            return;
        }
        loadingDialog = new Dialog(getActivity());
        FrameLayout content = new FrameLayout(getActivity());
        content.addView(new ProgressBar(getActivity()), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingDialog.setContentView(content);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        hideLoading();
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
