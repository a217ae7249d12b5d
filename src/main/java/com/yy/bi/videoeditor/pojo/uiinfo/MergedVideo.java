package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * A video recorded side by side with the template's own (a duet): its address and layout.
 */
@Keep
public class MergedVideo implements Serializable {
    public String url;
    public VideoConfig videoConfig;
}
