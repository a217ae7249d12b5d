/*
 * Base class for the resource tabs, which are hosted inside a parent fragment. It talks to that
 * parent only through ICallBack and three optional interfaces. Each one is checked with
 * instanceof, so a parent lacking one is skipped without error. The tab id is read from the
 * arguments when the view is created. Scrollable views are reported to the parent on the first
 * resume and withdrawn by class name in onDestroy. Helpers show the progress bar and build error
 * and empty views, and the error and empty views are each created once and reused.
 */
package com.duowan.bi.biz.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.biz.comment.listener.ICallBack;
import com.duowan.bi.common.BiLazyFragment;
import com.duowan.bi.floatwindow.view.FloatWinErrorLayout;
import com.duowan.bi.view.BiEmptyView;

import java.util.List;

public abstract class ResBaseFragment extends BiLazyFragment {

    /**
     * Argument key written by the subclasses' newInstance methods and read in onCreateView.
     */
    public static final String KEY_TAB_ID = "key_tab_id";

    protected ProgressBar progressBar;
    protected FloatWinErrorLayout errorLayout;
    protected BiEmptyView emptyView;
    private String tabId;

    /**
     * Set on the first registration so later resumes do not report the same views again.
     */
    private boolean isWatchingScrollable = false;

    private ICallBack callBack;

    public ICallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }

    public void addFragment(final Fragment fragment, final String fragmentTag) {
        // Does nothing unless the parent implements IShowFragment. The new fragment is marked
        // user-visible before it is handed over.
        if (getParentFragment() instanceof IShowFragment) {
            IShowFragment excludeFragment = (IShowFragment) getParentFragment();
            fragment.setUserVisibleHint(true);
            excludeFragment.onAddFragmentToBackStack(fragment, fragmentTag);
        }
    }

    public void popFragment() {
        if (getParentFragment() instanceof IShowFragment) {
            ((IShowFragment) getParentFragment()).onPopFragmentFromBackStack();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once in onCreate, so the callback stays null if the parent is not an ICallBack,
        // and forwarding subclasses then return false.
        if (getParentFragment() instanceof ICallBack) {
            setCallBack((ICallBack) getParentFragment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before the view is built, and null when no arguments were supplied.
        setTabId(getArguments() == null ? null : getArguments().getString(KEY_TAB_ID));
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    /**
     * 判断当前fragment是否已经添加和可以更新UI
     *
     * @return true : 可以更新Ui
     */
    protected boolean canUpdateUi() {
        return getActivity() != null && isAdded() && !isDestroyed();
    }

    @Override
    public void onDestroy() {
        // Keyed by class name, matching the name used in onResume.
        if (getParentFragment() instanceof IWatchScrollableView) {
            ((IWatchScrollableView) getParentFragment()).onUnwatchScrollableView(this.getClass().getName());
        }
        super.onDestroy();
    }

    public int getSelectableCount() {
        if (getParentFragment() instanceof ISelectedResource) {
            // Falls back to 0 selectable items and a null selection when the parent does not
            // implement ISelectedResource.
            return ((ISelectedResource) getParentFragment()).onGetCurrentSelectableNumber();
        }

        return 0;
    }

    public List<CommentMediaItem> getSelectedResources() {
        if (getParentFragment() instanceof ISelectedResource) {
            return ((ISelectedResource) getParentFragment()).onGetSelectedResourceInfo();
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        View[] scrollableViews = getScrollableViews();
        // Registration needs a non-null array from getScrollableViews and a parent that implements
        // IWatchScrollableView.
        if (!isWatchingScrollable && scrollableViews != null && getParentFragment() instanceof IWatchScrollableView) {
            isWatchingScrollable = true;

            IWatchScrollableView about = (IWatchScrollableView) getParentFragment();
            for (View view : scrollableViews) {
                about.onWatchScrollableView(view, this.getClass().getName());
            }
        }
    }

    @Nullable
    public View[] getScrollableViews() {
        return null;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getTabId() {
        return tabId;
    }

    protected void showProgress(){
        // The subclass must have assigned progressBar before this is called.
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Creates the error layout on the first call and only makes it visible again on later calls.
     * The click listener is bound only at creation, so later listeners are not applied. The texts
     * are set on every call.
     */
    protected View obtainErrorView(String txt1 , String txt2 , View.OnClickListener listener){
        LinearLayout layout = errorLayout;
        if(layout == null){
            errorLayout = new FloatWinErrorLayout(getActivity());
            errorLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.MATCH_PARENT));
            errorLayout.setOnBtnRefreshClickListener(listener);
        }else {
            layout.setVisibility(View.VISIBLE);
        }
        errorLayout.setErrorText(txt1,txt2);
        return errorLayout;
    }

    protected View defaultEmptyView() {
        return createEmptyView((String) null);
    }

    protected View createEmptyView(String emptyText) {
        // One empty view is created and reused, and only its message changes on each call.
        if (emptyView == null) {
            emptyView = new BiEmptyView(getContext());
            emptyView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        }

        emptyView.setMessage(emptyText);
        return emptyView;
    }

    protected View createErrorView(View.OnClickListener listener) {
        // Uses fixed two-line error text, and the listener is handled as described for
        // obtainErrorView.
        return obtainErrorView("拉取失败，点击重试", "戳我再试试", listener);
    }

    //用这个Fragment显示Fragment
    public interface IShowFragment {
        void onPopFragmentFromBackStack();

        void onAddFragmentToBackStack(Fragment fragment, String className);
    }

    //监听这个Fragment持有的可滚动View
    public interface IWatchScrollableView {
        void onWatchScrollableView(View scrollableView, String className);

        void onUnwatchScrollableView(String className);
    }

    //从父Fragment获取选中的资源和可选数量
    public interface ISelectedResource {
        List<CommentMediaItem> onGetSelectedResourceInfo();

        int onGetCurrentSelectableNumber();
    }
}
