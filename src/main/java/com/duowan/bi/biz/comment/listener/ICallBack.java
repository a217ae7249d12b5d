package com.duowan.bi.biz.comment.listener;

import android.view.View;
import android.widget.CompoundButton;

import com.duowan.bi.biz.comment.bean.CommentMediaItem;

/**
 * Receives gestures on a comment media item: click, double click, long press, the cancel of a long
 * press and checkbox changes, which also pass the new checked state; each returns a boolean.
 */
public interface ICallBack {
    boolean onClick(View view, CommentMediaItem item);

    boolean onDoubleClick(View view, CommentMediaItem item);

    boolean onLongPressed(View view, CommentMediaItem item);

    boolean onLongPressedCancel(View view, CommentMediaItem item);

    boolean onCheckBoxClick(CompoundButton view, CommentMediaItem item, boolean isChecked);
}
