/*
 * Plain serializable record of public string fields for a privacy update response, including its
 * URL, identifier and timestamps.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class UpdatePrivacyRsp implements Serializable {
    public String app;
    public String update_time;
    public String url;
    public String mark;
    public String create_time;
    public String id;
}
