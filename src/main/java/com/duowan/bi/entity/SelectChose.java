package com.duowan.bi.entity;

import com.bi.basesdk.pojo.FaceBlendInfo;

import java.io.Serializable;

/**
 * One option of a "select" form field: the image shown for it.
 */
public class SelectChose implements Serializable {
    public String img;
    // face blending of a local face-blend material; null for other materials
    public FaceBlendInfo face_info;
}
