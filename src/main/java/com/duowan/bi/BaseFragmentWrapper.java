package com.duowan.bi;

import android.view.ViewGroup;

import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.view.BiuLoadingView;
import com.duowan.bi.view.LoadingDialog3;
import com.funbox.lang.wup.CachePolicy;

/**
 * The app's fragments on the framework's base fragment (layout by id, init hooks): a loading
 * overlay on the page, a loading dialog, and HTTP requests tied to the fragment (cancelled with
 * its view).
 */
public abstract class BaseFragmentWrapper extends com.yy.framework.basic.BaseFragment {
    private LoadingDialog3 loadingDialog;
    private String loadingText;
    private BiuLoadingView loadingOverlay;

    /**
     * Lays a loading overlay over the page.
     */
    public void showLoadingView() {
        if (rootView instanceof ViewGroup) {
            if (loadingOverlay == null) {
                loadingOverlay = new BiuLoadingView(getContext());
                ((ViewGroup) rootView).addView(loadingOverlay, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            loadingOverlay.show();
        }
    }

    @Override
    public void hideLoadingView() {
        super.hideLoadingView();
        if (loadingOverlay != null) {
            loadingOverlay.hide();
        }
    }

    public void showLoadingText(String text) {
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog3(getActivity());
        }
        loadingText = text;
        loadingDialog.showWithText(text);
    }

    public void showProgressDialog(String text) {
        showLoadingText(text);
    }

    public void showLoadingDialog() {
        showLoadingText(null);
    }

    /**
     * Shows the loading dialog again with the text it had last.
     */
    public void restoreProgressDialog() {
        showLoadingText(loadingText);
    }

    public void dismissProgressDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void hideLoadingDialog() {
        dismissProgressDialog();
    }

    protected void sendRequest(ProtoCallback2 callback, CachePolicy policy, ProtoRequest2<?> request) {
        ProtoRequest.create(hashCode(), request).execute(policy, callback);
    }

    @Override
    public void onDestroyView() {
        ProtoRequest.cancel(hashCode());
        if (loadingDialog != null) {
            loadingDialog.release();
            loadingDialog = null;
        }
        super.onDestroyView();
    }
}
