package com.duowan.bi.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A new face of the user to upload: the picture (head), its colour and gray faces. Urls are set
 * as the uploads finish; the picture and the gray face are uploaded.
 */
public class FaceObjUploadBean implements Serializable {
    public String imgPath;
    public String colorFacePath;
    public String grayFacePath;
    public String imgUrl;
    public String colorFaceUrl;
    public String grayFaceUrl;

    public FaceObjUploadBean(String imgPath, String colorFacePath, String grayFacePath) {
        this.imgPath = imgPath;
        this.colorFacePath = colorFacePath;
        this.grayFacePath = grayFacePath;
    }

    public boolean needUploadHead() {
        return TextUtils.isEmpty(imgUrl);
    }

    public boolean needUploadGrayFace() {
        return TextUtils.isEmpty(grayFaceUrl);
    }

    public int getNeedUploadCount() {
        return (needUploadHead() ? 1 : 0) + (needUploadGrayFace() ? 1 : 0);
    }

    public String getHeadFilePath() {
        return imgPath;
    }

    public String getGrayFaceFilePath() {
        return grayFacePath;
    }

    public boolean hasUploadSuccess() {
        return getNeedUploadCount() == 0;
    }

    /**
     * Sets the url of the uploaded file at path.
     */
    public void setUrl(String path, String url) {
        if (TextUtils.equals(path, imgPath)) {
            imgUrl = url;
        } else if (TextUtils.equals(path, grayFacePath)) {
            grayFaceUrl = url;
        } else if (TextUtils.equals(path, colorFacePath)) {
            colorFaceUrl = url;
        }
    }

    public String getUploadData() {
        JSONObject json = new JSONObject();
        try {
            json.put("imgUrl", imgUrl);
            json.put("faceUrl", grayFaceUrl);
            json.put("faceColorUrl", colorFaceUrl);
        } catch (JSONException e) {
            // put only fails for non-finite numbers
        }
        return json.toString();
    }
}
