/*
 * Holds one media entry for a comment: an origin URI, a local URI, a title, a source type, index
 * and count numbers, and a map of extra values that is created on first use. getLocalPath turns
 * the local URI into a plain filesystem path for file URIs and into the URI text for any other
 * scheme. equals compares only the two URIs and the source type. Reads and writes of the extras
 * map lock on the item itself.
 */
package com.duowan.bi.biz.comment.bean;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.dralavo.commonutil.util.LogUtil;

import java.io.File;
import java.util.HashMap;

public class CommentMediaItem {

    private Uri originUri;
    private Uri localUri;
    private String title;
    private int sourceType;
    private int index;
    private int count;

    private HashMap<String, Object> extras;

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public String getLocalPath() {
        String ret = null;
        if (localUri != null) {
            if (UriUtil.isLocalFileUri(localUri)) {
                ret = (new File(localUri.getPath())).getAbsolutePath();
            } else {
                ret = localUri.toString();
            }
        }
        LogUtil.log((Object) ("ret: " + ret));
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both URIs are non-null and match and the source types match; title,
        // index, count and extras are ignored, and an item whose originUri or localUri is null is
        // not equal even to itself.
        boolean ret = false;
        if (o instanceof CommentMediaItem) {
            CommentMediaItem other = (CommentMediaItem) o;
            if (originUri != null && originUri.equals(other.getOriginUri())
                    && localUri != null && localUri.equals(other.getLocalUri())
                    && sourceType == other.getSourceType()) {
                ret = true;
            }
        }
        return ret;
    }

    public Uri getOriginUri() {
        return this.originUri;
    }

    public void setOriginUri(Uri originUri) {
        this.originUri = originUri;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void putExtra(String key, Object extra) {
        // The map is created under this item's lock on the first put, so getExtra returns null for
        // every key until something is stored.
        synchronized (this) {
            if (this.extras == null) {
                synchronized (this) {
                    this.extras = new HashMap<>();
                }
            }
            this.extras.put(key, extra);
        }
    }

    /**
     * Locks on the same monitor as putExtra, so a read never runs while the map is being created
     * or written.
     */
    public synchronized Object getExtra(String key) {
        if (this.extras == null) {
            return null;
        }
        return this.extras.get(key);
    }
}
