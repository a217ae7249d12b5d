package com.duowan.bi.biz.discovery.bean;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.Serializable;

/**
 * A picture or video chosen for a post: type 1 a picture, 2 a video, 0 the "add" tile of the
 * grid. It is handed to the post screen in an intent, so it is Serializable.
 */
public class PostSelectedResourceBean implements Serializable {
    public int mType;
    public String mPath;
    // the compressed copy of a picture that is uploaded in its place; null until compressed
    public String mCompressPath;

    public PostSelectedResourceBean() {
    }

    /**
     * From a resource picked in the gallery; a video stays a video, anything else is a picture.
     */
    public PostSelectedResourceBean(LocalResource resource) {
        this.mPath = resource.path;
        this.mType = resource.type == 2 ? 2 : 1;
    }

    public static PostSelectedResourceBean createAddItem() {
        return new PostSelectedResourceBean();
    }
}
