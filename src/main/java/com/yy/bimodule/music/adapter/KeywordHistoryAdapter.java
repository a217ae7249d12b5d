/*
 * Binds past search keywords to a list, one row per string, writing each keyword into the row's
 * text view; the list passed in becomes the adapter's data.
 */
package com.yy.bimodule.music.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yy.bimodule.music.R;

import java.util.List;

/**
 * The keywords searched before, one a row.
 */
public class KeywordHistoryAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public KeywordHistoryAdapter(List<String> data) {
        super(R.layout.music_keyword_history_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.keyword_tv, item);
    }
}
