package com.yy.flowimage.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Makes one GL texture on the current GL context: from a bitmap (load) or empty (create).
 */
public class TextureLoader {
    private final int target;
    private int textureId;
    private int width;
    private int height;

    public TextureLoader(int target) {
        this.target = target;
    }

    /**
     * Uploads the bitmap into a new texture that wraps with wrapMode (e.g. GL_CLAMP_TO_EDGE).
     */
    public void load(Bitmap bitmap, int wrapMode) {
        newTexture(wrapMode);
        GLUtils.texImage2D(target, 0, bitmap, 0);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    /**
     * A new texture of width x height in format, with no content.
     */
    public void create(int width, int height, int format, int wrapMode) {
        newTexture(wrapMode);
        GLES20.glTexImage2D(target, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null);
        this.width = width;
        this.height = height;
    }

    private void newTexture(int wrapMode) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(target, textureId);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrapMode);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrapMode);
    }

    public int getTarget() {
        return target;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
