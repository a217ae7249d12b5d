/*
 * Single callback that hands the implementer a new comment count.
 */
package com.duowan.bi.tool.callback;

public interface IUpdateCommentCount {
    void onUpdateCommentCount(int count);
}
