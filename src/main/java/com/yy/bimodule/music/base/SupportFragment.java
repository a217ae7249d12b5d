/*
 * Tracks whether a fragment is really visible to the user by combining resume and pause, hidden
 * state, the user-visible hint and the parent's hidden state, and turns changes into onUserVisible
 * and onUserInvisible calls. The first time it becomes visible, onLazyInitView runs once with the
 * state saved in onCreate. Changes from hiding, showing or the hint are pushed down to child
 * SupportFragments that are shown and hinted visible; changes from resume and pause are not, since
 * each child gets its own resume and pause.
 */
package com.yy.bimodule.music.base;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.util.Log;

import java.util.List;

public class SupportFragment extends Fragment {
    private static final String TAG = "SupportFragment";
    private Bundle savedState;
    /**
     * Cleared just before a one-off dispatch that must not reach children; dispatchSupportVisible
     * sets it back to true.
     */
    private boolean dispatchToChildren = true;
    /**
     * True until the first visible dispatch. onResume only re-shows a fragment already shown once;
     * the first show comes from onActivityCreated, the hint or unhiding.
     */
    private boolean needLazyInit = true;
    /**
     * Last visibility dispatched, checked so resume, pause and the hint do not send the same state
     * twice.
     */
    private boolean supportVisible;
    boolean forceUserVisibleHint = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shown only if not hidden, hinted visible, and the parent, if any, is not hidden.
        if (!isHidden() && getUserVisibleHint() && (getParentFragment() == null
                || (getParentFragment() != null && !getParentFragment().isHidden()))) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!needLazyInit && !supportVisible && !isHidden() && getUserVisibleHint()) {
            dispatchToChildren = false;
            dispatchSupportVisible(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (supportVisible && !isHidden() && getUserVisibleHint()) {
            dispatchToChildren = false;
            dispatchSupportVisible(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged.hidden:" + hidden + getClass().getName());
        // Ignored until resumed; onResume then checks the hidden state itself.
        if (!isResumed()) {
            return;
        }
        dispatchSupportVisible(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getUserVisibleHint ORs this flag in, so it follows the latest hint.
        forceUserVisibleHint = isVisibleToUser;
        if (!isResumed()) {
            return;
        }
        // Only real transitions dispatch: a hint of true while already visible sends nothing.
        if (!supportVisible && isVisibleToUser) {
            dispatchSupportVisible(true);
        } else if (supportVisible && !isVisibleToUser) {
            dispatchSupportVisible(false);
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint() || forceUserVisibleHint;
    }

    private void dispatchSupportVisible(boolean visible) {
        supportVisible = visible;
        if (!dispatchToChildren) {
            // skip the child fragments once, they follow their own lifecycle
            dispatchToChildren = true;
        } else {
            FragmentManager childFragmentManager = getChildFragmentManager();
            if (null != childFragmentManager) {
                List<Fragment> fragments = childFragmentManager.getFragments();
                if (null != fragments) {
                    for (Fragment fragment : fragments) {
                        Log.d(TAG, "子view分发dispatchSupportVisible--->");
                        // Children that are hidden or hinted invisible keep their own state.
                        if (fragment instanceof SupportFragment && !fragment.isHidden()
                                && fragment.getUserVisibleHint()) {
                            ((SupportFragment) fragment).dispatchSupportVisible(visible);
                        }
                    }
                }
            }
        }
        // Lazy init runs before the first onUserVisible, so a subclass can build its content there
        // and refresh it in onUserVisible.
        if (visible) {
            if (needLazyInit) {
                needLazyInit = false;
                onLazyInitView(savedState);
            }
            onUserVisible();
        } else {
            onUserInvisible();
        }
    }

    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onLazyInitView:" + this.getClass().getName());
    }

    public void onUserVisible() {
        Log.d(TAG, "onUserVisible." + this.getClass().getName());
    }

    public void onUserInvisible() {
        Log.d(TAG, "onUserInvisible." + this.getClass().getName());
    }
}
