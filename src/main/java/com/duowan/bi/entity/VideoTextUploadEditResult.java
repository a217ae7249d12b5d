/*
 * Serializable record of an int code, a msg and a list of strings in data.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoTextUploadEditResult implements Serializable {
    public int code;
    public String msg;
    public ArrayList<String> data;
}
