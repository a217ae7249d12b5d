/*
 * One entry of a material's bi_form list: a serializable set of public values with no logic of its
 * own.
 */
package com.duowan.bi.entity;

import com.bi.basesdk.pojo.FaceBlendInfo;

import java.io.Serializable;
import java.util.List;

public class FormItem implements Serializable {
    public int page;
    public int tilt;
    public String type;
    public String label;
    public String color;
    public String bgcolor;
    public String ratio;
    public String position;
    public List<SelectChose> chose;
    public String id;
    public String templateimg;
    public String printhit;

    public int length;
    // face blending of a local face-blend material; null for other materials
    public FaceBlendInfo face_info;
}
