/*
 * Holds the state shared by emoticon row holders: the row view, the row data currently bound and
 * the image click listener that subclasses report to. The context and adapter passed to the
 * constructor are not kept.
 */
package com.duowan.bi.doutu.adapter;

import android.content.Context;
import android.view.View;

import com.duowan.bi.tool.bean.MaterialListComment;

public abstract class EmoticonRowHolderBase {
    protected View itemView;
    protected EmoticonDetailListAdapter.OnEmoticonItemClickListener emoticonClickListener;
    /**
     * Set by the subclass on each bind and passed to the click listener, so a click reports the
     * row data of the most recent bind.
     */
    protected MaterialListComment boundComment;

    public EmoticonRowHolderBase(Context context, EmoticonDetailListAdapter adapter, View view) {
        this.itemView=view;
    }

    public void setOnEmoticonItemClickListener(EmoticonDetailListAdapter.OnEmoticonItemClickListener listener) {
        this.emoticonClickListener=listener;
    }


}
