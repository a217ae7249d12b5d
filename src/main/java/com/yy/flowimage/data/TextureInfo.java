package com.yy.flowimage.data;

/**
 * A GL texture as the native flow image processor reads it (by these field names).
 */
public class TextureInfo {
    public int textureID;
    public int target;
    public int format;
    public int width;
    public int height;
}
