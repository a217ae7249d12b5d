package com.duowan.bi.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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

/**
 * A fragment (page of a pager) that loads its data only once it is first shown: the view is made
 * by createView (or onCreateContentView / onCreateView(inflater)), then bindListeners,
 * initListener and initData run, and lazyLoad runs the first time the page is visible.
 */
public abstract class BiLazyFragment extends Fragment {
    protected View rootView;
    private boolean viewReady;
    private boolean lazyLoaded;
    private boolean destroyed;
    private LoadingDialog3 loadingDialog;

    protected View createView(LayoutInflater inflater) {
        return onCreateContentView(inflater);
    }

    protected View onCreateContentView(LayoutInflater inflater) {
        return onCreateView(inflater);
    }

    protected View onCreateView(LayoutInflater inflater) {
        return createContentView(inflater);
    }

    protected View createContentView(LayoutInflater inflater) {
        return null;
    }

    protected void bindListeners() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void initData() {
    }

    /**
     * Runs once, the first time the page is visible.
     */
    protected void lazyLoad() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(inflater);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindListeners();
        initListener();
        initListeners();
        initData();
        viewReady = true;
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        if (viewReady && !lazyLoaded && getUserVisibleHint() && isResumed()) {
            lazyLoaded = true;
            lazyLoad();
        }
    }

    /**
     * True before the view is made and after it is gone: async answers then leave the views alone.
     */
    protected boolean isViewDestroyed() {
        return !viewReady;
    }

    /**
     * True after onDestroy.
     */
    protected boolean isDestroyed() {
        return destroyed;
    }

    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * Sends WUP requests tagged with this fragment (cancelled when its view goes).
     */
    protected void request(ProtoCallback callback, CachePolicy cachePolicy, WupRequest... requests) {
        WupMaster.create(hashCode(), requests).execute(cachePolicy, callback);
    }

    /**
     * Sends an HTTP proto request tagged with this fragment (cancelled when its view goes).
     */
    protected void request(ProtoCallback2 callback, CachePolicy cachePolicy, ProtoRequest2 request) {
        ProtoRequest.create(hashCode(), request).execute(cachePolicy, callback);
    }

    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog3(getActivity());
        }
        loadingDialog.show();
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        WupMaster.cancel(hashCode());
        ProtoRequest.cancel(hashCode());
        if (loadingDialog != null) {
            loadingDialog.release();
            loadingDialog = null;
        }
        viewReady = false;
        lazyLoaded = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
