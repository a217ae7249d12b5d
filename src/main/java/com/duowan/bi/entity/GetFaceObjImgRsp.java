/*
 * Serializable wrapper whose only field is a list of FaceObjImg.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GetFaceObjImgRsp implements Serializable {
    public ArrayList<FaceObjImg> list;
}
