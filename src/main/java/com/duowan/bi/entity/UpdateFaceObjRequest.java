/*
 * Serializable input naming a face group by id and name, with a list of updateImgUrls.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateFaceObjRequest implements Serializable {
    public String faceGroupId;
    public String faceGroupName;
    public ArrayList<String> updateImgUrls;
}
