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

    /**
     * The template to compose with the faces of male (first face position) and female (second):
     * a position stays only when its face file is there, so the positions pair up with the face
     * files in the same order. The texts are shared.
     */
    public static FaceCategoryListDataBean getCompositeBean(FaceCategoryListDataBean bean, FaceGroupRsp male, FaceGroupRsp female) {
        if (bean == null) {
            return null;
        }
        FaceCategoryListDataBean composite = new FaceCategoryListDataBean();
        composite.imgId = bean.imgId;
        composite.imgUrl = bean.imgUrl;
        composite.title = bean.title;
        composite.text = bean.text;
        composite.textPosition = bean.textPosition;
        composite.facePosition = new ArrayList<>();
        if (bean.facePosition != null) {
            if (bean.facePosition.size() > 0 && male != null && male.isFaceFileExist(1)) {
                composite.facePosition.add(bean.facePosition.get(0));
            }
            if (bean.facePosition.size() > 1 && female != null && female.isFaceFileExist(2)) {
                composite.facePosition.add(bean.facePosition.get(1));
            }
        }
        return composite;
    }
}
