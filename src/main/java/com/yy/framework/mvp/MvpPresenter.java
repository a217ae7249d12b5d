package com.yy.framework.mvp;

/**
 * Presenter side of an MVP pair. It is given its view when the host is created and follows the
 * host's lifecycle.
 */
public class MvpPresenter<V extends MvpBaseView> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        view = null;
    }
}
