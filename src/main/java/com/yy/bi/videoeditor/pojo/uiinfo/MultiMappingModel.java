package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * The effect used when the user gives exactly imageCount images and videoCount videos.
 */
@Keep
public class MultiMappingModel implements Serializable {
    public int imageCount;
    public int videoCount;
    public String effectPath;
}
