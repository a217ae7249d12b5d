/*
 * Describes one local video by cover, description and key, plus whether it is selected.
 */
package com.duowan.bi.tool.localvideoedit;

import android.text.TextUtils;

public class LocalVideoItem {
    public String cover;
    public String description;
    public String key;
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        if (o instanceof LocalVideoItem) {
            LocalVideoItem other = ((LocalVideoItem) o);
            // Two items match only when both keys are non-empty and equal, so an item with an
            // empty key equals nothing, not even itself.
            return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(other.key) && TextUtils.equals(key, other.key);
        }
        return false;
    }
}
