/*
 * Single callback signalling to the implementer that a refresh has completed.
 */
package com.duowan.bi.tool.callback;

public interface IRefreshCompleted {
    void onRefreshCompleted();
}
