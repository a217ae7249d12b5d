package com.bi.baseui.component;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bi.basesdk.util.NetworkUtils;
import com.bi.baseui.R;
import com.bi.baseui.utils.ToastUtil;
import com.bi.baseui.utils.dialog.DialogManager;

import tv.athena.core.sly.Sly;

/**
 * A music panel or page shown as a dialog fragment, with a status area over its content: loading,
 * no data / empty state (a retry click when {@link #getRetryClickListener()} gives one).
 */
public class BasePopupComponent extends PopupComponent {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DialogManager dialogManager;
    private View statusView;

    /**
     * The panel takes its Sly messages (its @MessageBinding methods) while it exists.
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
     * The action of a click on the status area; null for none.
     */
    public View.OnClickListener getRetryClickListener() {
        return null;
    }

    /**
     * True if the network is available; else tells the user and gives false.
     */
    public boolean checkNetToast() {
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            return true;
        }
        ToastUtil.showToast(R.string.no_net);
        return false;
    }

    public void dismissPopup() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Shows the loading spinner over the content; touchable: whether the content below still takes
     * touches.
     */
    public void showLoading(boolean touchable) {
        FrameLayout loading = new FrameLayout(requireContext());
        loading.addView(new ProgressBar(requireContext()), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loading.setClickable(!touchable);
        showStatus(getView(), loading);
    }

    public void hideLoadingView() {
        hideStatus();
    }

    public void showNoData(View root, int drawableRes, String text) {
        showStatus(root, makeMessage(drawableRes, text));
    }

    public void showEmptyState(int drawableRes, String text) {
        showNoData(getView(), drawableRes, text);
    }

    public void hideStatus() {
        if (statusView != null && statusView.getParent() instanceof ViewGroup) {
            ((ViewGroup) statusView.getParent()).removeView(statusView);
        }
        statusView = null;
    }

    private View makeMessage(int drawableRes, String text) {
        TextView message = new TextView(requireContext());
        message.setGravity(Gravity.CENTER);
        message.setText(text);
        message.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        message.setOnClickListener(getRetryClickListener());
        return message;
    }

    private void showStatus(View root, View status) {
        hideStatus();
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup) root).addView(status, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        statusView = status;
    }

    /**
     * Keeps the dialog window immersive: no navigation bar while the panel shows.
     */
    protected void updateSystemUi() {
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public void onDestroyView() {
        hideStatus();
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
