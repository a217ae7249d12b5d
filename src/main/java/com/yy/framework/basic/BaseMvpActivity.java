/*
 * Activity base that owns an MVP presenter through an MvpDelegate. It forwards start, resume,
 * pause, stop and destroy to the presenter after the matching BaseActivity call.
 */
package com.yy.framework.basic;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.yy.framework.mvp.MvpBaseView;
import com.yy.framework.mvp.MvpInnerDelegateCallback;
import com.yy.framework.mvp.MvpDelegate;
import com.yy.framework.mvp.MvpPresenter;

/**
 * 封装了mvp逻辑的Activity.
 */
public abstract class BaseMvpActivity<P extends MvpPresenter<V>, V extends MvpBaseView> extends BaseActivity implements MvpInnerDelegateCallback<P, V> {

    private MvpDelegate<P, V> mvpDelegate;

    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is created before super.onCreate, so initData and initViews, called from
        // BaseActivity.onCreate, can already use it.
        createPresenter();
        getMvpDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getPresenter().onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPresenter().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getPresenter().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getPresenter().onStop();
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


    /**
     * 创建presenter.
     */
    @Override
    public P createPresenter() {
        if (presenter == null) {
            // Lazy: an existing presenter, whether created earlier or passed to setPresenter, is
            // kept.
            presenter = getMvpDelegate().createPresenter();
        }
        return presenter;
    }

    @Override
    public MvpDelegate<P, V> getMvpDelegate() {
        if (mvpDelegate == null) {
            // Created once and reused, so createPresenter and onCreate use the same delegate.
            mvpDelegate = new MvpDelegate<>(this);
        }
        return mvpDelegate;
    }

    @NonNull
    @Override
    public V getMvpView() {
        // Unchecked cast: the subclass must itself implement V, or code using the result fails.
        return (V) this;
    }

}
