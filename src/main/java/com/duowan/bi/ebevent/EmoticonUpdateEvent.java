package com.duowan.bi.ebevent;

import com.duowan.bi.biz.comment.bean.CommentMediaItem;

/**
 * The selection state of an emoticon item changed.
 */
public class EmoticonUpdateEvent {
    public final CommentMediaItem item;
    public final CommentMediaItem items;

    public EmoticonUpdateEvent(CommentMediaItem item) {
        this.item = item;
        this.items = item;
    }
}
