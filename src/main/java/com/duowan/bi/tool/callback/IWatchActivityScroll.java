/*
 * Single callback that receives a vertical scroll step as dy.
 */
package com.duowan.bi.tool.callback;

public interface IWatchActivityScroll {
    void onScroll(int dy);
}
