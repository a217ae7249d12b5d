/*
 * Renders encoder frames of the flow-image effect with its own FlowImageProcessor, built from the
 * bitmaps, stroke and point lists and step interval given to the constructor. On the first drawn
 * frame it creates the input texture, uploads input and mask, and replays every stroke as an
 * animation and every point as an anchor. Each later frame only steps the processor to the frame's
 * timestamp and draws into the caller's framebuffer. onFilterDestroy releases the processor and
 * deletes the texture, after which draws return false.
 */
package com.yy.flowimage.widget;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.ycloud.toolbox.gles.utils.GlesCapabilities;
import com.yy.flowimage.FlowImageProcessor;
import com.yy.flowimage.data.TextureInfo;
import com.yy.flowimage.gles.TextureLoader;
import com.yy.flowimage.videocompose.OnCustomFilterRenderCallback;

import java.util.List;

public class EncoderProcessor implements OnCustomFilterRenderCallback {
    private FlowImageProcessor imageProcessor;
    private TextureInfo textureInfo;
    Bitmap inputBitmap;
    Bitmap maskBitmap;
    /**
     * Held by reference, not copied, so entries the owner adds or removes before the first drawn
     * frame are seen by the replay; later changes are not.
     */
    private final List<StrokeData> strokes;
    private final List<PointData> points;
    private boolean inputDirty = true;
    private boolean maskDirty = true;
    /**
     * Set after the one-time replay so strokes and anchors are not added again on every frame.
     */
    private boolean strokesApplied = false;
    private boolean pointsApplied = false;

    public EncoderProcessor(Bitmap inputBitmap, Bitmap maskBitmap,
                            List<StrokeData> strokes, List<PointData> points, int circleTime) {
        Log.i("EncoderProcessor", "EncoderProcessor constructor");
        imageProcessor = new FlowImageProcessor();
        this.inputBitmap = inputBitmap;
        this.maskBitmap = maskBitmap;
        this.strokes = strokes;
        this.points = points;
        imageProcessor.setStepInterval(circleTime);
    }

    /**
     * Allocates an empty RGBA texture the size of the input bitmap and records its target, id,
     * format and size for stepFrame and drawTexture.
     */
    private void createInputTexture() {
        TextureLoader loader = new TextureLoader(GLES20.GL_TEXTURE_2D);
        loader.create(inputBitmap.getWidth(), inputBitmap.getHeight(), GLES20.GL_RGBA, GLES20.GL_CLAMP_TO_EDGE);
        textureInfo = new TextureInfo();
        textureInfo.target = loader.getTarget();
        textureInfo.textureID = loader.getTextureId();
        textureInfo.format = GLES20.GL_RGBA;
        textureInfo.width = loader.getWidth();
        textureInfo.height = loader.getHeight();
    }

    @Override
    public void onFilterDestroy() {
        Log.i("EncoderProcessor", "EncoderProcessor onFilterDestroy");
        if (imageProcessor != null) {
            imageProcessor.release();
            imageProcessor = null;
        }
        if (textureInfo != null) {
            GLES20.glDeleteTextures(1, new int[]{textureInfo.textureID}, 0);
            textureInfo = null;
        }
    }

    @Override
    public boolean onFilterDrawFrame(int texId, int texW, int texH, int curFbo, long presentTimeUs) {
        if (inputBitmap == null || imageProcessor == null) {
            return false;
        }
        // inputDirty starts true, so the first frame always creates the texture before anything is
        // uploaded or stepped.
        if (inputDirty || textureInfo == null) {
            createInputTexture();
        }
        if (inputDirty) {
            imageProcessor.setInputBitmap(inputBitmap, GLES20.GL_CLAMP_TO_EDGE);
            inputDirty = false;
        }
        if (maskDirty) {
            imageProcessor.setMaskBitmap(maskBitmap, GLES20.GL_REPEAT);
            maskDirty = false;
        }
        // replay the strokes and anchors from the preview once on the encoder's processor
        if (!strokesApplied) {
            for (StrokeData stroke : strokes) {
                imageProcessor.addAnimate(stroke.startX,
                        stroke.startY, stroke.endX, stroke.endY);
            }
            strokesApplied = true;
        }
        if (!pointsApplied) {
            for (PointData point : points) {
                imageProcessor.addAnchor(point.x, point.y);
            }
            pointsApplied = true;
        }
        // The step time comes from the frame's own timestamp, so a frame at 2,000,000 passes
        // 2000.0 however fast encoding runs.
        double seconds = presentTimeUs / 1000.0;
        imageProcessor.stepFrame(seconds, textureInfo, false);
        Log.i("FlowImageEncoder", "onCustomRender: " + seconds);
        // Rebinds curFbo and sets a texW by texH viewport so the final draw goes to the target
        // handed in, whatever GL state stepFrame leaves behind.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, curFbo);
        GLES20.glViewport(0, 0, texW, texH);
        imageProcessor.drawTexture(textureInfo, false);
        GlesCapabilities.checkGlError("onDrawFrameForPreview end");
        return true;
    }
}
