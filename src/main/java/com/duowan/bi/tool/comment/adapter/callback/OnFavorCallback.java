/*
 * Callback telling whether a favor request on a comment succeeded or failed.
 */
package com.duowan.bi.tool.comment.adapter.callback;

import com.duowan.bi.tool.bean.MaterialListComment;

public interface OnFavorCallback {
    void onFavorSuccess(MaterialListComment data);
    void onFavorFail(MaterialListComment data);
}
