/*
 * Lets an implementer say whether pull-down refresh is currently allowed.
 */
package com.duowan.bi.tool.callback;

public interface ICanPullDownToRefresh {
    boolean canPullDownToRefresh();
}
