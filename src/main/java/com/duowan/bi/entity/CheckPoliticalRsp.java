/*
 * Serializable result holder with an int code and msg, url, key and display strings.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class CheckPoliticalRsp implements Serializable {
    public int code;
    public String msg;
    public String url;
    public String key;
    public String display;
}
