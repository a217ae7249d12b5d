/*
 * Base fragment that inflates its layout once and keeps that view when the fragment's view is
 * recreated. It binds the view with ButterKnife and stays subscribed to the Sly bus from onCreate
 * to onDestroy. Resume, pause, hide and user-visible-hint changes are turned into paired onVisible
 * and onInvisible calls, tracked in pageVisible. HTTP requests whose ids are added to requestIds
 * are cancelled on destroy.
 */
package com.yy.framework.basic;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bi.baseui.common.CommonLoadingView;
import com.yy.network.http.HttpMaster;

import java.util.Collection;
import java.util.HashSet;

import tv.athena.core.sly.Sly;

public abstract class BaseFragment extends Fragment implements INotify, OnBackPressHandler {

    private Unbinder unbinder;
    protected View rootView;
    protected boolean pageVisible;
    protected Collection<Long> requestIds = new HashSet<>();
    boolean userVisible = false;
    private boolean destroyed;

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Valid only after onCreateView has set rootView. The cast is unchecked, so a wrong target
        // type fails where the result is used.
        return (T) rootView.findViewById(id);
    }

    /**
     * 结合记录下的用户可见状态返回可见性.
     */
    @Override
    public boolean getUserVisibleHint() {
        // userVisible is ORed in. It follows the last hint passed in, and onPause also clears it
        // while the page is not visible.
        return super.getUserVisibleHint() || userVisible;
    }

    /**
     * 隐藏loadingView
     */
    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    /**
     * Unlike isActive, this also counts a finishing activity, or a fragment past onDestroy, as
     * invalid.
     */
    protected boolean isInvalid() {
        Activity activity = getActivity();
        return destroyed || activity == null || activity.isFinishing()
                || activity.isDestroyed()
                || !isAdded();
    }

    protected boolean isActive() {
        Activity activity = getActivity();
        return activity != null
                && !activity.isDestroyed()
                && isAdded()
                && !isDetached();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Sly.Companion.subscribe(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // The init hooks run only on this branch, once per fragment instance, so a recreated
            // fragment view reuses the same views and state.
            rootView = inflater.inflate(getLayoutId(), container, false);
            unbinder = ButterKnife.bind(this, rootView);

            initBundleData(savedInstanceState);
            initListeners();
            initViews();
            initData();
        } else {
            // A kept view may still sit in its old container, and Android rejects adding a view
            // that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy, so isInvalid reports true from here on.
        destroyed = true;

        for (Long requestId : requestIds) {
            if (requestId != null) {
                HttpMaster.INSTANCE.cancel(requestId);
            }
        }
        Sly.Companion.unSubscribe(this);
        if (null != unbinder) {
            unbinder.unbind();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before resume, onResume decides visibility. Once resumed, hiding dispatches onInvisible
        // and showing dispatches onVisible.
        if (isResumed()) {
            dispatchVisibility(!hidden);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!pageVisible) {
            userVisible = false;
        }
        // Example: a resumed, shown page with hint true and pageVisible true gets one onInvisible
        // here, and a later onResume in the same state restores it with onVisible.
        if (pageVisible && !isHidden() && getUserVisibleHint()) {
            dispatchVisibility(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!pageVisible && !isHidden() && getUserVisibleHint()) {
            dispatchVisibility(true);
        }
    }

    /**
     * Notice: 这里加了isResumed的判断.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records the hint passed in. Passing false clears userVisible.
        userVisible = isVisibleToUser;
        // Before resume the hint is only recorded, and onResume dispatches from it later.
        if (isResumed()) {
            if (!pageVisible && isVisibleToUser) {
                dispatchVisibility(true);
            } else if (pageVisible && !isVisibleToUser) {
                dispatchVisibility(false);
            }
        }
    }

    private void dispatchVisibility(boolean visibility) {
        // pageVisible is updated before the callback, so a hook that reads it already sees the new
        // state.
        pageVisible = visibility;
        if (visibility) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onInvisible() {

    }

    protected void onVisible() {

    }

    protected void initBundleData(Bundle savedInstanceState) {}

    protected abstract int getLayoutId();

    protected void initViews() {}

    protected void initListeners() {}

    protected void initData() {}

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onNotify(Notification2 notification) {

    }

    private CommonLoadingView loadingView;
}
