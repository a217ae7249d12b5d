/*
 * Hooks that ResourceAdapter and OnKeyMakingResourceAdapter call, when one is set, before and
 * after binding each media row.
 */
package com.duowan.bi.biz.comment.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;

public interface AdapterCallback {
    void onPreConvert(BaseViewHolder helper, CommentMediaItem item);

    void onConvertEnd(BaseViewHolder helper, CommentMediaItem item);
}
