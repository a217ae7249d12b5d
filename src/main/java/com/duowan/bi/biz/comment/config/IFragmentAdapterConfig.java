package com.duowan.bi.biz.comment.config;

import android.content.Context;

import com.duowan.bi.biz.comment.ResBaseFragment;

/**
 * Lets a pager adapter ask for its page count, the fragment at a position and that page's title.
 */
public interface IFragmentAdapterConfig {

    public int getCount();

    ResBaseFragment getItemFragment(Context context, int position);

    public CharSequence getItemTitle(Context context, int position);
}
