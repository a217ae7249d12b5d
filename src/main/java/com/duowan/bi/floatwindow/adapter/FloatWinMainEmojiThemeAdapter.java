/*
 * Holds floating-window emoji theme items, but convert is empty, so no item data reaches the
 * views; the constructor passes null as initial data.
 */
package com.duowan.bi.floatwindow.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.floatwindow.FloatWinEmojiTheme;

/**
 * 主页表情主题适配器
 */
public class FloatWinMainEmojiThemeAdapter extends BaseQuickAdapter<FloatWinEmojiTheme, BaseViewHolder> {


    public FloatWinMainEmojiThemeAdapter() {
        super(null);
    }

    @Override
    protected void convert(BaseViewHolder helper, FloatWinEmojiTheme item) {
    }
}
