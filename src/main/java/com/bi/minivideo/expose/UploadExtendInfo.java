/*
 * Holds a play id, a make action, a custom snapshot time and frame index, and an OSS request id,
 * and turns them into JSON through EventJsonUtil.
 */
package com.bi.minivideo.expose;

import androidx.annotation.Keep;

import com.bi.minivideo.json.EventJsonUtil;

@Keep
public class UploadExtendInfo {
    final String playId ;
    final String makeAction ;
    long customSnapshotTimeStamp ;
    int customSnapshoturlFrameIndex ;
    public String ossReqId ;

    public UploadExtendInfo(String playId, String makeAction) {
        this.playId = playId;
        this.makeAction = makeAction;
    }

    public String toJson() {
        return EventJsonUtil.toJson(this);
    }
}
