/*
 * Callback contract for scroll coordination: a header height to adjust to, and list scroll
 * positions tagged with a page position.
 */
package com.duowan.bi.square;

import android.widget.AbsListView;

/**
 * 双tab视图滑动时交互接口
 */
public interface IScrollTabHolder {

    public abstract void adjustScroll(int heightHeader);

    public abstract void onScroll(AbsListView view, int firstVisibleItem,
                                  int visibleItemCount, int totalItemCount, int pagePosition);
}
