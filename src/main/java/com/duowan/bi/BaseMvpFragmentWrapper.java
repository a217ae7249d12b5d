package com.duowan.bi;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.framework.mvp.MvpBaseView;
import com.yy.framework.mvp.MvpDelegate;
import com.yy.framework.mvp.MvpInnerDelegateCallback;
import com.yy.framework.mvp.MvpPresenter;

/**
 * A BaseFragmentWrapper with a presenter (made from the fragment's type argument before the view
 * is made). Its hooks are initView, initListener and initData.
 */
public abstract class BaseMvpFragmentWrapper<P extends MvpPresenter<V>, V extends MvpBaseView> extends BaseFragmentWrapper
        implements MvpInnerDelegateCallback<P, V> {
    private MvpDelegate<P, V> mvpDelegate;
    protected P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        createPresenter();
        getMvpDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    // BaseFragment runs initListeners before initViews; the hooks run in their own order: the views
    // are found (initView) before the listeners are set on them (initListener).
    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        initView();
        initListener();
    }

    public void initView() {
    }

    public void initListener() {
    }

    @Override
    public void onStart() {
        super.onStart();
        getPresenter().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        getPresenter().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getPresenter().onDestroy();
    }

    @NonNull
    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(@NonNull P presenter) {
        this.presenter = presenter;
    }

    @Override
    public P createPresenter() {
        if (presenter == null) {
            presenter = getMvpDelegate().createPresenter();
        }
        return presenter;
    }

    @Override
    public MvpDelegate<P, V> getMvpDelegate() {
        if (mvpDelegate == null) {
            mvpDelegate = new MvpDelegate<>(this);
        }
        return mvpDelegate;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public V getMvpView() {
        return (V) this;
    }
}
