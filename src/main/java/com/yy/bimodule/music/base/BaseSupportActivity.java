/*
 * Base activity that builds its presenter before inflating the layout, so createPresenter runs
 * ahead of getLayoutId and initView, which may use it. The presenter is attached to the activity
 * on each resume unless already attached, and detached on destroy.
 */
package com.yy.bimodule.music.base;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bi.basesdk.mvp.presenter.BasePresenter;

public abstract class BaseSupportActivity<T extends BasePresenter> extends AppCompatActivity {
    public T presenter;

    /**
     * Final, so subclasses set themselves up through getLayoutId, createPresenter and initView
     * instead.
     */
    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        setContentView(getLayoutId());
        initView(savedInstanceState);
    }

    protected abstract int getLayoutId();

    public void initView(Bundle savedInstanceState) {
    }

    public abstract T createPresenter();

    @Override
    protected void onResume() {
        super.onResume();
        if (null != presenter && !presenter.isViewAttached()) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != presenter) {
            presenter.detachView();
        }
    }



}
