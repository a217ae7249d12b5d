/*
 * Wraps a video view in a FrameLayout and drives a flow-image effect on it, both for the live
 * preview and for the exported video. initCompose must run first: it creates the preview
 * FlowImageProcessor, a serial task executor and the composer. It registers this view as the
 * preview render callback and gives the composer a factory that builds an EncoderProcessor from
 * this view's bitmaps, stroke and point lists and circle time. Stroke and anchor edits return a
 * local id at once and reach the preview processor in queued tasks, which also record the
 * processor's id and the data encoders replay. New bitmaps are only marked dirty and uploaded on
 * the next preview frame.
 */
package com.yy.flowimage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.ycloud.api.common.BaseVideoView;
import com.yy.flowimage.FlowImageProcessor;
import com.yy.flowimage.SerialExecutor;
import com.yy.flowimage.data.TextureInfo;
import com.yy.flowimage.gles.TextureLoader;
import com.yy.flowimage.videocompose.IVideoCompose;
import com.yy.flowimage.videocompose.OnComposeListener;
import com.yy.flowimage.videocompose.OnCustomFilterRenderCallback;
import com.yy.flowimage.videocompose.VideoParam;
import com.yy.flowimage.videocompose.YMRVideoCompose;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class VideoComposeView extends FrameLayout implements OnCustomFilterRenderCallback {

    private BaseVideoView videoView;
    private IVideoCompose composer;
    private FlowImageProcessor imageProcessor;
    private SerialExecutor executor;
    private TextureInfo textureInfo;
    /**
     * Local ids start at 1; -1 is the not-found value the id lookups return.
     */
    private int strokeCounter = 0;
    /**
     * SparseIntArray has no synchronization of its own, so every access to strokeIds goes through
     * this lock.
     */
    private final ReentrantLock strokeLock = new ReentrantLock();
    // stroke ids handed out by addStroke -> ids returned by the processor
    private final SparseIntArray strokeIds = new SparseIntArray();
    private int pointCounter = 0;
    private final ReentrantLock pointLock = new ReentrantLock();
    // point ids handed out by addPoint -> ids returned by the processor
    private final SparseIntArray pointIds = new SparseIntArray();

    private int circleTime;
    private Bitmap inputBitmap;
    private Bitmap maskBitmap;
    private boolean inputDirty;
    private boolean maskDirty;
    /**
     * Passed by reference to every EncoderProcessor, so they hold the processor ids and positions
     * that encoders replay.
     */
    private final List<StrokeData> strokes = new ArrayList<>();
    private final List<PointData> points = new ArrayList<>();
    /**
     * Checked by queued tasks before they touch the processor.
     */
    private boolean released = false;

    public VideoComposeView(Context context) {
        super(context);
        initView();
    }

    public VideoComposeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoComposeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        videoView = new BaseVideoView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(videoView, lp);
    }

    public void initCompose(@Nullable VideoParam param) {
        imageProcessor = new FlowImageProcessor();
        executor = new SerialExecutor() {
            @Override
            public void onStartProcessAnimate() {

            }

            @Override
            public void onEndProcessAnimate() {

            }
        };
        composer = new YMRVideoCompose(videoView);
        composer.init(param);
        composer.setOnPreviewRenderCallback(this);
        // The lambda reads the fields when the factory is called, so an encoder gets the bitmaps
        // and circle time current at that moment, not those at initCompose.
        composer.setEncoderProcessorFactory(() -> new EncoderProcessor(
                inputBitmap, maskBitmap, strokes, points, circleTime
        ));
    }

    public void release() {
        // Set first so tasks still queued see the flag and skip the processor that is released
        // below.
        released = true;
        executor.cancelSericalExecutor();
        imageProcessor.release();
        composer.destroy();
    }

    public void compose() {
        composer.doCompose();
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPaused() {
        return composer.isPaused();
    }

    public boolean isPlaying() {
        return composer.isPlaying();
    }

    public void pause() {
        composer.pause();
    }

    public void play() {
        composer.play();
    }

    public void resume() {
        composer.resume();
    }

    public void stop() {
        composer.stop();
    }

    private void createInputTexture() {
        // Deletes the previous texture before allocating a new one, so replacing the input bitmap
        // does not leave the old texture allocated.
        if (textureInfo != null) {
            GLES20.glDeleteTextures(1, new int[]{textureInfo.textureID}, 0);
        }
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
    public boolean onFilterDrawFrame(int texId, int texW, int texH, int curFbo, long presentTimeUs) {
        if (inputBitmap == null || imageProcessor == null) {
            return false;
        }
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

        // Preview time follows the composer's play position divided by 1000, e.g. 1500 gives 1.5.
        double seconds = composer.getCurrentPlayPosition() / 1000.0;
        // Unlike the encoder, nothing is replayed here: strokes and anchors reach this processor
        // through the queued tasks of addStroke and addPoint.
        imageProcessor.stepFrame(seconds, textureInfo, false);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, curFbo);
        GLES20.glViewport(0, 0, texW, texH);
        imageProcessor.drawTexture(textureInfo, false);
        return true;
    }

    /**
     * The preview processor is released by release(), not here.
     */
    @Override
    public void onFilterDestroy() {

    }

    public void removePoint(int pointId) {
        executor.execute(() -> {
            // Unknown or already removed ids map to -1 and do nothing.
            int p = getPointId(pointId);
            if (p != -1 && !isReleased()) {
                imageProcessor.removeAnchor(p);
                removePointId(pointId);

                Iterator<PointData> iterator = points.iterator();
                while (iterator.hasNext()) {
                    PointData next = iterator.next();
                    // points stores processor ids, so the match is against p, not the local
                    // pointId.
                    if (next.pointId == p) {
                        iterator.remove();
                    }
                }
            }
        });
    }

    public void removeStroke(int strokeId) {
        executor.execute(() -> {
            int s = getStrokeId(strokeId);
            if (s != -1 && !isReleased()) {
                imageProcessor.removeAnimate(s);
                removeStrokeId(strokeId);

                Iterator<StrokeData> iterator = strokes.iterator();
                while (iterator.hasNext()) {
                    StrokeData next = iterator.next();
                    if (next.strokeId == s) {
                        iterator.remove();
                    }
                }
            }
        });
    }

    public void setCircleTime(int circleTime) {
        this.circleTime = circleTime;
        imageProcessor.setStepInterval(circleTime);
    }

    public void cancelCompose() {
        composer.cancelCompose();
    }

    public void setInputBitmap(Bitmap input) {
        // Skipped when the same instance or a bitmap with equal pixels is passed, so the texture
        // is rebuilt and re-uploaded only on real changes.
        if (this.inputBitmap != input && (this.inputBitmap == null || !this.inputBitmap.sameAs(input))) {
            this.inputBitmap = input;
            inputDirty = true;
        }
    }

    public void setMaskBitmap(Bitmap inputMask) {
        // Same check as setInputBitmap; the mask is re-uploaded on the next preview frame.
        if (this.maskBitmap != inputMask && (this.maskBitmap == null || !this.maskBitmap.sameAs(inputMask))) {
            this.maskBitmap = inputMask;
            maskDirty = true;
        }
    }

    public void setMusicPath(String path) {
        composer.setMusicPath(path);
    }

    public void setOnComposeListener(OnComposeListener onComposeListener) {
        composer.setOnComposeListener(onComposeListener);
    }

    public void setOutputPath(String path) {
        composer.setOutputVideoPath(path);
    }

    public int addStroke(float startX, float startY, float endX, float endY) {
        // The counter is bumped on the caller's thread and returned before the processor id
        // exists; removeStroke resolves it later through strokeIds.
        strokeCounter++;
        final int s = strokeCounter;
        executor.execute(() -> {
            if (!isReleased()) {
                // The processor's own id is what strokes records and what removeAnimate takes.
                int strokeId = imageProcessor.addAnimate(startX, startY, endX, endY);
                putStrokeId(s, strokeId);

                strokes.add(new StrokeData(strokeId, startX, startY, endX, endY));
            }
        });
        return s;
    }

    private int getStrokeId(int strokeId) {
        strokeLock.lock();
        try {
            return strokeIds.get(strokeId, -1);
        } finally {
            strokeLock.unlock();
        }
    }

    private void removeStrokeId(int strokeId) {
        strokeLock.lock();
        try {
            strokeIds.delete(strokeId);
        } finally {
            strokeLock.unlock();
        }
    }

    /**
     * Maps a local id to the processor's id; the second argument is the processor's stroke id.
     */
    private void putStrokeId(int strokeId, int pointId) {
        strokeLock.lock();
        try {
            strokeIds.put(strokeId, pointId);
        } finally {
            strokeLock.unlock();
        }
    }

    private int getPointId(int pointId) {
        pointLock.lock();
        try {
            return pointIds.get(pointId, -1);
        } finally {
            pointLock.unlock();
        }
    }

    private void removePointId(int pointId) {
        pointLock.lock();
        try {
            pointIds.delete(pointId);
        } finally {
            pointLock.unlock();
        }
    }

    private void putPointId(int pointId, int poid) {
        pointLock.lock();
        try {
            pointIds.put(pointId, poid);
        } finally {
            pointLock.unlock();
        }
    }

    public int addPoint(float x, float y) {
        // Works like addStroke: the local id returned here is mapped to the anchor id once the
        // task runs.
        pointCounter++;
        final int p = pointCounter;
        executor.execute(() -> {
            if (!isReleased()) {
                int pointId = imageProcessor.addAnchor(x, y);
                putPointId(p, pointId);
                // Recorded with the processor's id, which removePoint matches against.
                points.add(new PointData(pointId, x, y));
            }
        });
        return p;
    }
}
