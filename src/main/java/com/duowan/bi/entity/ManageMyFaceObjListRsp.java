package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * A face of the user: the source picture, its gray and colour faces (urls and local files).
 */
public class ManageMyFaceObjListRsp implements Serializable {
    public String imgId;
    public String imgUrl;
    public String imgPath;
    public String faceUrl;
    public String faceColorUrl;
    public String grayFacePath;
    public String colorFacePath;
}
