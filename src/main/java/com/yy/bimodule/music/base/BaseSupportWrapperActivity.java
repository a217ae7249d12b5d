/*
 * Activity base that adds a loading dialog, created lazily and shared by both show methods, plus a
 * casting view lookup.
 */
package com.yy.bimodule.music.base;

import com.bi.basesdk.mvp.presenter.BasePresenter;
import com.duowan.bi.view.LoadingDialog2;

public abstract class BaseSupportWrapperActivity<T extends BasePresenter> extends BaseSupportActivity<T> {
    public LoadingDialog2 loadingDialog;

    //显示带提示文字的loading弹窗
    public void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        loadingDialog.setMessage(msg).show();
    }

    //显示不带提示文字的loading弹窗
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        loadingDialog.show();
    }

    //移除loading弹窗
    public void dismissLoadingDialog() {
        // Does nothing if no dialog has been shown yet.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The result type is inferred from the assignment target; a wrong type fails with
     * ClassCastException where the result is assigned.
     */
    protected <T> T findView(int id) {
        return (T) findViewById(id);
    }
}
