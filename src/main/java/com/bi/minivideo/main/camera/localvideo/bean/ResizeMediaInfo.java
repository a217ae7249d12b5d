package com.bi.minivideo.main.camera.localvideo.bean;

import com.bi.minivideo.main.camera.localvideo.multiclip.ClipInfo;

/**
 * One picked picture or video of a draft, before it is resized for import.
 */
public class ResizeMediaInfo {

    public final long draftId;
    /**
     * 1 picture, 2 video.
     */
    public int mediaType;
    public String originalPath;
    /**
     * The part of the video that was chosen, if any.
     */
    public ClipInfo multiClipVideoInfo;

    public ResizeMediaInfo(long draftId) {
        this.draftId = draftId;
    }

    @Override
    public String toString() {
        return "ResizeMediaInfo{draftId=" + draftId + ", mediaType=" + mediaType + ", originalPath=" + originalPath + "}";
    }
}
