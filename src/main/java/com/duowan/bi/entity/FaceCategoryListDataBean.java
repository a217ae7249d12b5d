package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A face template: the picture and where faces and texts go on it.
 */
public class FaceCategoryListDataBean implements Serializable {
    public String imgId;
    public String imgUrl;
    public String title;
    public String text;
    public ArrayList<FacePositionBean> facePosition;
    public ArrayList<TextPositionBean> textPosition;
}
