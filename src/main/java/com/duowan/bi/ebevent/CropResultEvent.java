/*
 * Holds the outcome of a face crop request as values fixed in the constructor. Several getters are
 * aliases for one field: getStatus and getResultCode both answer resultCode, getMatchPicId answers
 * path, and three list getters answer the same resultList.
 */
package com.duowan.bi.ebevent;

import com.duowan.bi.biz.faceclip.ResultPathInfo;

import java.util.ArrayList;

/**
 * Result of picking and cropping a face: requestCode and from tell who asked, resultCode is one of
 * the RESULT_ values (getStatus() answers it as a STATUS_ value), path is the picked image.
 */
public class CropResultEvent {
    public static final int REQUEST_FACE_CROP = 65464;

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_CANCELED = 2;
    /**
     * An alias of RESULT_CANCELED, so a check against either name matches the value 2.
     */
    public static final int RESULT_CANCEL = RESULT_CANCELED;
    public static final int RESULT_NO_IMAGE = 3;

    public static final int STATUS_SUCCESS = RESULT_SUCCESS;
    public static final int STATUS_FAILED = RESULT_FAILED;
    public static final int STATUS_CANCELED = RESULT_CANCELED;

    private final int requestCode;
    private final int resultCode;
    private final int from;
    private final boolean fromSelect;
    private final String path;
    private final ArrayList<ResultPathInfo> resultList;
    private boolean handled;

    public CropResultEvent(int requestCode, int resultCode, int from, boolean fromSelect, String path,
                           ArrayList<ResultPathInfo> resultList) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.from = from;
        this.fromSelect = fromSelect;
        this.path = path;
        this.resultList = resultList;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Answers resultCode unchanged. Each STATUS_ constant equals its RESULT_ twin, so
     * RESULT_NO_IMAGE comes back as 3, which has no STATUS_ name.
     */
    public int getStatus() {
        return resultCode;
    }

    public int getFrom() {
        return from;
    }

    public boolean isFromSelect() {
        return fromSelect;
    }

    public String getMatchPicId() {
        return path;
    }

    public ArrayList<ResultPathInfo> getResultList() {
        return resultList;
    }

    /**
     * Returns the same list object as getResultList, not a copy, so changes made through either
     * getter are seen by both.
     */
    public ArrayList<ResultPathInfo> getResultPathList() {
        return resultList;
    }

    public ArrayList<ResultPathInfo> getResultPathInfos() {
        return resultList;
    }

    public boolean isHandled() {
        return handled;
    }
}
