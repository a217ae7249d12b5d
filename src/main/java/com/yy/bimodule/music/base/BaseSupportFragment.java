/*
 * Base fragment built on SupportFragment that creates its presenter in onCreate and inflates its
 * layout only once, reusing the same root view whenever the view is recreated. initView and then
 * initData run just on that first inflation. It also offers EventBus helpers that skip registering
 * a subscriber twice or unregistering one that is not registered.
 */
package com.yy.bimodule.music.base;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bi.basesdk.mvp.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseSupportFragment<T extends BasePresenter> extends SupportFragment {
    public T presenter;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // On later calls the cached view is first removed from its old parent, since a view can
        // have only one parent and adding it to the new container would otherwise fail.
        if (null == rootView) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView(rootView, savedInstanceState);
            initData(rootView, savedInstanceState);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    public void initView(View view, Bundle savedInstanceState) {
    }

    protected void initData(View view, Bundle savedInstanceState) {
    }

    public abstract T createPresenter();

    @Override
    public void onDetach() {
        super.onDetach();
        if (null != presenter) {
            presenter.detachView();
        }
        // Cleared so a detached fragment holds no presenter; a new one is made only on the next
        // onCreate.
        presenter = null;
    }

    public boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public void register(Object subscriber) {
        if (!isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
