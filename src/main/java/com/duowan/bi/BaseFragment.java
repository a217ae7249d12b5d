/*
 * Shared base for fragments. onCreateView sets rootView from createView before initViews and
 * initData, so findView works in both. Requests are keyed by hashCode and cancelled in
 * onDestroyView, which also releases the loading dialog. onVisible and onInvisible are derived
 * from hidden changes, pause, and resume gated by the user-visible hint. isStateInvalid lets
 * callbacks detect a detached or destroyed fragment.
 */
package com.duowan.bi;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.view.LoadingDialog3;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;

import org.jetbrains.annotations.NotNull;

public abstract class BaseFragment extends Fragment {

    protected View rootView;
    private LoadingDialog3 loadingDialog;
    private boolean destroyed = false;


    protected void sendRequest(ProtoCallback2 callback, CachePolicy policy, ProtoRequest2 request) {
        ProtoRequest.create(hashCode(), request).execute(policy, callback);
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected boolean isStateInvalid() {
        Activity activity = getActivity();
        // True once the fragment is destroyed or detached, or when the host activity is null or
        // destroyed.
        return destroyed || activity == null || activity.isDestroyed() || !isAdded();
    }

    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog3(getActivity());
        }
        // Unlike BaseActivity.showLoading, this skips show when the dialog is already showing.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected <T extends View> T findView(int viewId) {
        // Only valid after createView has set rootView; before that the call throws
        // NullPointerException.
        return (T) rootView.findViewById(viewId);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(inflater);
        initViews();
        initData();
        // Cleared on each view creation, and set again only by onDestroy.
        destroyed = false;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onDestroyView() {
        // Cancels both ProtoRequest and WupMaster calls made with this fragment's hashCode before
        // the view is torn down.
        ProtoRequest.cancel((hashCode()));
        WupMaster.cancel(hashCode());
        if(loadingDialog!=null) {
            loadingDialog.release();
            loadingDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            onVisible();
        } else {
            onInvisible();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        onInvisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume calls onVisible only when the user-visible hint is true, but onPause always
        // calls onInvisible, so onInvisible can run without a matching onVisible.
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    protected abstract View createView(@NotNull LayoutInflater inflater);

    protected void onVisible() {}

    protected void onInvisible() {}

    protected void sendWupRequest(ProtoCallback callback,CachePolicy policy,WupRequest... requests){
        WupMaster.create(hashCode(), requests).execute(policy, callback);
    }

    protected abstract void initViews();
    protected abstract void initData();

    public boolean onBackPressed() {
        return false;
    }


    protected void showLoadingText(String text) {
        // Shares the one lazily created dialog with showLoading; onDestroyView releases it and
        // clears the field.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog3(getActivity());
        }
        loadingDialog.showWithText(text);
    }
}
