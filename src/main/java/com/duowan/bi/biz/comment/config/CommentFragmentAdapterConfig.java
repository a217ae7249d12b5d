/*
 * Supplies the four pages of a comment input pager: local album, one-key images, favorites and
 * recommended emoticons. titles and keys are parallel arrays indexed by page position.
 * getItemFragment builds the fragment for a position on its first request, passes it that
 * position's key and caches it by class name, so later calls return the same instance.
 */
package com.duowan.bi.biz.comment.config;

import android.content.Context;

import com.duowan.bi.biz.comment.CommentInputFragment;
import com.duowan.bi.biz.comment.LocalResFragment;
import com.duowan.bi.biz.comment.MyFavoriteEPResFragment;
import com.duowan.bi.biz.comment.OneKeyMakingResFragment;
import com.duowan.bi.biz.comment.RecommendedResFragment;
import com.duowan.bi.biz.comment.ResBaseFragment;

import java.util.HashMap;
import java.util.Map;

public class CommentFragmentAdapterConfig implements IFragmentAdapterConfig {

    /**
     * Entry i must stay aligned with keys[i] and with case i in getItemFragment; getCount reports
     * this array's length.
     */
    private final String[] titles = new String[]{
            "本地相册",
            "一键配图",
            "我的收藏",
            "推荐表情"
    };

    private final String[] keys = new String[]{
            "album",
            "onekey",
            "favorite",
            "recommend"
    };

    /**
     * One fragment per page class, kept for the life of this config.
     */
    private Map<String, ResBaseFragment> fragmentCache = new HashMap<>();

    public CommentFragmentAdapterConfig(CommentInputFragment commentInputFragment) {
    }

    public String getPageKey(int position) {

        // A position outside the array, such as -1 or 4, gives "" instead of throwing.
        if (position < 0 || position >= keys.length) {
            return "";
        }
        return keys[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public ResBaseFragment getItemFragment(Context context, int position) {
        ResBaseFragment fragment = null;
        // A position outside 0 to 3 matches no case and returns null.
        switch (position) {
            case 0:
                fragment = fragmentCache.get(LocalResFragment.class.getName());
                if (fragment == null) {
                    fragment = LocalResFragment.newInstance(getPageKey(position));
                    fragmentCache.put(LocalResFragment.class.getName(), fragment);
                }
                break;
            case 1:
                fragment = fragmentCache.get(OneKeyMakingResFragment.class.getName());
                if (fragment == null) {
                    fragment = OneKeyMakingResFragment.newInstance(getPageKey(position));
                    fragmentCache.put(OneKeyMakingResFragment.class.getName(), fragment);
                }
                break;
            case 2:
                fragment = fragmentCache.get(MyFavoriteEPResFragment.class.getName());
                if (fragment == null) {
                    fragment = MyFavoriteEPResFragment.newInstance(getPageKey(position));
                    fragmentCache.put(MyFavoriteEPResFragment.class.getName(), fragment);
                }
                break;
            case 3:
                fragment = fragmentCache.get(RecommendedResFragment.class.getName());
                if (fragment == null) {
                    fragment = RecommendedResFragment.newInstance(getPageKey(position));
                    fragmentCache.put(RecommendedResFragment.class.getName(), fragment);
                }
                break;

        }
        return fragment;
    }

    @Override
    public CharSequence getItemTitle(Context context, int position) {
        // Uses the same bounds rule as getPageKey: out-of-range positions give "".
        if (position < 0 || position >= titles.length) {
            return "";
        }
        return titles[position];
    }

    /**
     * Returns the internal array itself, so a caller that changes an entry also changes what
     * getPageKey returns.
     */
    public String[] getKeys() {
        return keys;
    }
}
