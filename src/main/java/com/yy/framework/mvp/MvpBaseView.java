package com.yy.framework.mvp;

/**
 * View side of an MVP pair: what a presenter may ask of its screen.
 */
public interface MvpBaseView {

    void showProgress();

    void hideProgress();
}
