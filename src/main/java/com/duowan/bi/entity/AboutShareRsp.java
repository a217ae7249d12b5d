/*
 * Serializable holder of a share's title, content and url strings, with no logic.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class AboutShareRsp implements Serializable {
    public String title;
    public String content;
    public String url;
}
