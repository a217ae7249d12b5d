/*
 * Callback for a tap on a comment item, given its view and data.
 */
package com.duowan.bi.tool.comment.adapter.callback;

import android.view.View;

import com.duowan.bi.tool.bean.MaterialListComment;

public interface ItemClickListener {
    void onItemClick(View view, MaterialListComment data);
}
