package com.bi.basesdk.mvp.presenter;

/**
 * Presenter of an MVP pair: holds its view while attached.
 */
public class BasePresenter<V> {

    protected V mvpView;

    public void attachView(V view) {
        mvpView = view;
    }

    public boolean isViewAttached() {
        return mvpView != null;
    }

    public void detachView() {
        mvpView = null;
    }

    public void onDestroy() {
        detachView();
    }
}
