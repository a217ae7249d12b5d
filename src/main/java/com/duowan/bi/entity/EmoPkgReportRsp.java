/*
 * Serializable holder of an int code and a msg string.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class EmoPkgReportRsp implements Serializable {
    public int code;
    public String msg;
}
