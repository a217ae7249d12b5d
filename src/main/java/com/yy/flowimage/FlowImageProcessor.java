/*
 * Wraps a native flow-image processor held as a handle from createFlowImageProcessor, which is
 * passed to each FlowImageNative call until release sets it to 0. Input and mask bitmaps are
 * uploaded through TextureLoader into 2D RGBA textures, whose descriptions are kept in reusable
 * TextureInfo objects. stepFrame hands both textures, with the frame time and step interval, to
 * the native side to render a frame into a given texture. Animate strokes and anchors are added,
 * and removed by the ids the native side returns.
 */
package com.yy.flowimage;

import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_TEXTURE_2D;

import android.graphics.Bitmap;

import com.yy.flowimage.data.TextureInfo;
import com.yy.flowimage.gles.TextureLoader;

/**
 * 封装FlowImageProcessor的调用
 */
public class FlowImageProcessor {
    /**
     * Zero after release; calls made after that still pass this value to the native side.
     */
    private long nativeHandle = 0;

    private TextureInfo maskTexture;
    public TextureInfo inputTexture;
    private TextureLoader inputTextureLoader;
    private TextureLoader maskTextureLoader;
    /**
     * The integer division gives 5, stored as 5.0 until setStepInterval changes it; the value is
     * forwarded on every stepFrame.
     */
    private double stepInterval = 1000 / 200;

    public class State {
        String json;
        Bitmap inputImage;
        Bitmap maskImage;
    }

    private static long createFlowImageProcessor() { return FlowImageNative.createFlowImageProcessor(); }

    private static void destroyFlowImageProcessor(long processor) { FlowImageNative.destroyFlowImageProcessor(processor); }

    private static int processorAddAnimate(long processor, float start_x, float start_y, float end_x, float end_y) { return FlowImageNative.processorAddAnimate(processor, start_x, start_y, end_x, end_y); }

    private static boolean processorRemoveAnimate(long processor, int id) { return FlowImageNative.processorRemoveAnimate(processor, id); }

    private static int processorAddAnchor(long processor, float x, float y) { return FlowImageNative.processorAddAnchor(processor, x, y); }

    private static boolean processorRemoveAnchor(long processor, int id) { return FlowImageNative.processorRemoveAnchor(processor, id); }

    private static boolean processorStepFrame(long processor, TextureInfo maskTexture, TextureInfo inputTexture, TextureInfo texture, double frameTime, double stepInterval, boolean highQuality) { return FlowImageNative.processorStepFrame(processor, maskTexture, inputTexture, texture, frameTime, stepInterval, highQuality); }

    private static void processorDrawTexture(long processor, TextureInfo inputTexture, boolean isRepeatUV) { FlowImageNative.processorDrawTexture(processor, inputTexture, isRepeatUV); }

    static {
        // A load failure is only printed, not rethrown, so class initialisation still completes.
        try {
            System.loadLibrary("flowimagesdk");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public FlowImageProcessor() {
        nativeHandle = createFlowImageProcessor();
    }

    public void release() {
        destroyFlowImageProcessor(nativeHandle);
        nativeHandle = 0;
    }

    public boolean removeAnimate(int id) {
        return processorRemoveAnimate(nativeHandle, id);
    }

    /**
     * 设置遮罩的Bitmap
     */
    public void setMaskBitmap(Bitmap bitmap, int textureUnit) {
        // A new loader is created on every call, and the mask description is updated in place from
        // its texture id and size.
        maskTextureLoader = new TextureLoader(GL_TEXTURE_2D);
        maskTextureLoader.load(bitmap, textureUnit);
        setMaskTextureInfo(maskTextureLoader.getTextureId(), GL_TEXTURE_2D, GL_RGBA, maskTextureLoader.getWidth(), maskTextureLoader.getHeight());
    }

    public int addAnimate(float start_x, float start_y, float end_x, float end_y) {
        return processorAddAnimate(nativeHandle, start_x, start_y, end_x, end_y);
    }

    public int addAnchor(float x, float y) {
        return processorAddAnchor(nativeHandle, x, y);
    }

    public boolean removeAnchor(int id) {
        return processorRemoveAnchor(nativeHandle, id);
    }

    /**
     * 设置遮罩的TextureInfo
     */
    public void setMaskTextureInfo(int id, int target, int format, int width, int height) {
        // The same TextureInfo instance is reused and overwritten, so stepFrame always passes the
        // latest values; the field stays null until a mask is set.
        if (maskTexture == null) {
            maskTexture = new TextureInfo();
        }
        maskTexture.textureID = id;
        maskTexture.target = target;
        maskTexture.format = format;
        maskTexture.width = width;
        maskTexture.height = height;
    }

    /**
     * 用户输入要处理的Bitmap
     */
    public void setInputBitmap(Bitmap bitmap, int textureUnit) {
        inputTextureLoader = new TextureLoader(GL_TEXTURE_2D);
        inputTextureLoader.load(bitmap, textureUnit);
        setInputTextureInfo(inputTextureLoader.getTextureId(), GL_TEXTURE_2D, GL_RGBA, inputTextureLoader.getWidth(), inputTextureLoader.getHeight());
    }

    /**
     * 配置输入图片的TextureInfo
     */
    public void setInputTextureInfo(int id, int target, int format, int width, int height) {
        if (inputTexture == null) {
            inputTexture = new TextureInfo();
        }
        inputTexture.textureID = id;
        inputTexture.target = target;
        inputTexture.format = format;
        inputTexture.width = width;
        inputTexture.height = height;
    }

    public void setStepInterval(double stepInterval) {
        this.stepInterval = stepInterval;
    }

    /**
     * 绘制纹理
     */
    public void drawTexture(TextureInfo textureInfo, boolean flip) {
        // The boolean is forwarded as the native isRepeatUV argument.
        processorDrawTexture(nativeHandle, textureInfo, flip);
    }

    /**
     * 绘制设定的动画
     */
    public boolean stepFrame(double time, TextureInfo videoFrame, boolean highQuality) {
        // Passes the stored mask and input textures, either of which is null if it was never set,
        // plus the current step interval.
        return processorStepFrame(nativeHandle, maskTexture, inputTexture, videoFrame, time, stepInterval, highQuality);
    }
}
