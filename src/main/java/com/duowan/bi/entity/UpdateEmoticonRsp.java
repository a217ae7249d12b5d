/*
 * Serializable wrapper whose only field, imgId, is a list of strings.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateEmoticonRsp implements Serializable {
    public ArrayList<String> imgId;
}
