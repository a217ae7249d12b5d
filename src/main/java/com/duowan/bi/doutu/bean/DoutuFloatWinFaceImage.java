package com.duowan.bi.doutu.bean;

import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.FaceCategoryListDataBean;

/**
 * A face or name sticker template: the picture as a sticker, and the template entry it came from
 * (which tells where the face or the name goes).
 */
public class DoutuFloatWinFaceImage {
    public DouTuHotImg mDouTuHotImg;
    public FaceCategoryListDataBean mFaceCategoryListDataBean;

    public DoutuFloatWinFaceImage(DouTuHotImg douTuHotImg, FaceCategoryListDataBean faceCategoryListDataBean) {
        this.mDouTuHotImg = douTuHotImg;
        this.mFaceCategoryListDataBean = faceCategoryListDataBean;
    }
}
