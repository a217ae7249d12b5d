/*
 * Sly message carrying one LocalInfo together with a list of LocalInfo entries. Both references
 * are stored exactly as passed to the constructor and are returned unchanged by the getters,
 * without copying.
 */
package com.bi.minivideo.main.camera.localvideo.events;

import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo;

import java.util.List;

import tv.athena.core.sly.SlyMessage;

public final class LocalInfoEvent implements SlyMessage {
    private LocalInfo localInfo;
    private List<LocalInfo> localInfos;

    public LocalInfoEvent(LocalInfo localInfo,List<LocalInfo> localInfos){
        this.localInfo = localInfo;
        this.localInfos = localInfos;
    }

    public LocalInfo getLocalInfo() {
        return localInfo;
    }

    public List<LocalInfo> getLocalInfos(){
        return localInfos;
    }
}
