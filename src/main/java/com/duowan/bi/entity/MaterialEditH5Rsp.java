/*
 * Serializable record of code, msg, url and an H5Share data object.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class MaterialEditH5Rsp implements Serializable {
    public int code;
    public String msg;
    public String url;
    public H5Share data;
}
