package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Face-mesh avatar of a template: picture, model and output file, relative to the template
 * directory.
 */
@Keep
public class FaceMeshConfig implements Serializable {
    public String avatarImagePath;
    public String avatarModelPath;
    public String avatarOutputFile;
}
