/*
 * Serializable sticker picture record with server fields and two local ones, isLocal and
 * localPath. A copy constructor duplicates every field, and getPictureUrl chooses between the
 * local file and the remote fpic.
 */
package com.duowan.bi.entity;

import android.text.TextUtils;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sticker picture; pic_type 1 is a still picture (fthumb), 2 a gif (fgif_thumb).
 */
public class DouTuHotImg implements Serializable {
    public String id;
    public String listid;
    public String title;
    public String text;
    public int pic_type;
    public String fpic;
    public String fthumb;
    public String fgif_thumb;
    public String pic_source;
    public String createtime;
    public ArrayList<String> with_text;
    public ArrayList<Integer> position;
    /**
     * Only when this is true and localPath is non-empty does getPictureUrl return localPath.
     */
    public boolean isLocal;
    public String localPath;

    public DouTuHotImg() {
    }

    /**
     * Shallow copy: the with_text and position lists are shared with other, so changing one list
     * changes both objects.
     */
    public DouTuHotImg(DouTuHotImg other) {
        id = other.id;
        listid = other.listid;
        title = other.title;
        text = other.text;
        pic_type = other.pic_type;
        fpic = other.fpic;
        fthumb = other.fthumb;
        fgif_thumb = other.fgif_thumb;
        pic_source = other.pic_source;
        createtime = other.createtime;
        with_text = other.with_text;
        position = other.position;
        isLocal = other.isLocal;
        localPath = other.localPath;
    }

    /**
     * The local file of a local image, else the picture url.
     */
    public String getPictureUrl() {
        // A local image with an empty localPath still falls back to fpic.
        if (isLocal && !TextUtils.isEmpty(localPath)) {
            return localPath;
        }
        return fpic;
    }
}
