/*
 * Immutable message holding one ManageMyFaceObjListRsp, stored as given.
 */
package com.duowan.bi.ebevent;

import com.duowan.bi.entity.ManageMyFaceObjListRsp;

public class FaceSelectEvent {
    public final ManageMyFaceObjListRsp rsp;

    public FaceSelectEvent(ManageMyFaceObjListRsp rsp) {
        this.rsp = rsp;
    }
}
