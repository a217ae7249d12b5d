package com.yy.bimodule.resourceselector.resource;

import java.io.Serializable;

/**
 * How the i-th picked picture is fitted before it is returned: cut to the aspect ratio aspectX :
 * aspectY around its centre and scaled to outputX x outputY. The mask, length and ratio type are
 * passed along for the caller's own use.
 */
@SuppressWarnings("serial")
public class CropOption implements Serializable {
    public final int aspectX;
    public final int aspectY;
    public final int outputX;
    public final int outputY;
    public final String maskFilePath;
    public final int maxLength;
    public final int aspectRatioType;

    public CropOption(int aspectX, int aspectY, int outputX, int outputY, String maskFilePath, int maxLength,
                      int aspectRatioType) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
        this.maskFilePath = maskFilePath;
        this.maxLength = maxLength;
        this.aspectRatioType = aspectRatioType;
    }
}
