package com.yy.framework.mvp;

/**
 * What a host (activity or fragment) gives its {@link MvpDelegate}.
 */
public interface MvpInnerDelegateCallback<P extends MvpPresenter<V>, V extends MvpBaseView> {

    P createPresenter();

    P getPresenter();

    void setPresenter(P presenter);

    MvpDelegate<P, V> getMvpDelegate();

    V getMvpView();
}
