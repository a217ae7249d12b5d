/*
 * Serializable group of one person's face pictures that reads the chosen picture for each role
 * from preferences under getFaceCacheKey. currentImg picks the image, the getCurr methods read its
 * picture or face url, and FaceObjImg.faceFile maps that url to a local file. The face url follows
 * the global style from FaceObjImg.getFaceStyle, so style and choice are read fresh on every call.
 * downloadAllFace asks every picture in the group to fetch its faces.
 */
package com.duowan.bi.entity;

import android.text.TextUtils;

import com.dralavo.commonutil.util.PrefUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A person of the user's faces: several pictures of one face. For each role (faceType) the
 * picture chosen last is kept under getFaceCacheKey; without one the first picture is used.
 */
public class FaceGroupRsp implements Serializable {
    public String faceGroupId;
    public String faceGroupName;
    public boolean isNew;
    public ArrayList<FaceObjImg> faceGroupImgList;

    /**
     * For example faceType 1 and group "g7" give "face_group_1_g7"; keys differ by role and group.
     */
    public static String getFaceCacheKey(int faceType, String faceGroupId) {
        return "face_group_" + faceType + "_" + faceGroupId;
    }

    /**
     * True only with two or more pictures; null or one picture gives false.
     */
    public boolean hasMultipleFace() {
        return faceGroupImgList != null && faceGroupImgList.size() > 1;
    }

    /**
     * Returns null for a null or empty list; otherwise the picture whose imgUrl equals the stored
     * choice.
     */
    private FaceObjImg currentImg(int faceType) {
        if (faceGroupImgList == null || faceGroupImgList.isEmpty()) {
            return null;
        }
        // The empty default covers roles that were never chosen.
        String chosen = PrefUtil.getString(getFaceCacheKey(faceType, faceGroupId), "");
        // With no choice, or a stored url matching no picture, control reaches the fallback below.
        if (!TextUtils.isEmpty(chosen)) {
            for (FaceObjImg img : faceGroupImgList) {
                if (chosen.equals(img.imgUrl)) {
                    return img;
                }
            }
        }
        // The fallback is the first picture.
        return faceGroupImgList.get(0);
    }

    public String getCurrUserImgUrl(int faceType) {
        FaceObjImg img = currentImg(faceType);
        return img != null ? img.imgUrl : null;
    }

    public String getCurrUserFaceUrl(int faceType) {
        FaceObjImg img = currentImg(faceType);
        // The global face style picks the field: 1 gives colorFaceUrl, anything else faceUrl.
        return img != null ? img.getFaceUrl(FaceObjImg.getFaceStyle()) : null;
    }

    public File getCurrFaceFile(int faceType) {
        // Gives null when there is no picture or its face url is empty, because faceFile returns
        // null for an empty url.
        return FaceObjImg.faceFile(getCurrUserFaceUrl(faceType));
    }

    public boolean isFaceFileExist(int faceType) {
        File file = getCurrFaceFile(faceType);
        // False both for no file path and for a file not yet downloaded.
        return file != null && file.exists();
    }

    /**
     * Each picture downloads both its faces; files already present are skipped inside
     * FaceObjImg.download.
     */
    public void downloadAllFace() {
        if (faceGroupImgList != null) {
            for (FaceObjImg img : faceGroupImgList) {
                img.downloadFace();
            }
        }
    }
}
