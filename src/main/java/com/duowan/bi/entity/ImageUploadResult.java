/*
 * Serializable record of a boolean res, a message and a url.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class ImageUploadResult implements Serializable {
    public boolean res;
    public String msg;
    public String url;
}
