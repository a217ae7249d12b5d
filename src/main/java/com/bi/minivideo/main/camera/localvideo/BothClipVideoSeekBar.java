/*
 * Draws a strip of video thumbnails under a two-handled clip selector and a progress marker, and
 * turns touches into clip-range and progress changes. The bound ClipVideoInfo holds the shared
 * state: lengths, the clip range, progress, and snapshot counts. Pixels and time convert linearly:
 * screenVideoLength fills the pixel span between the two handles, so a longer video scrolls
 * horizontally. A touch that starts near a handle resizes the selector through applySelectState;
 * any other touch scrolls the strip through handleScroll. Thumbnail images arrive later through
 * addSnapshots after buildSnapshots asks the snapshot listener for them.
 */
package com.bi.minivideo.main.camera.localvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bi.basesdk.image.ImageLoader;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.localvideo.multiclip.ClipInfo;
import com.bi.minivideo.main.camera.localvideo.presenter.ClipVideoInfo;
import com.bi.minivideo.main.camera.record.clip.ClipBitmapCallback;
import com.bi.minivideo.main.camera.statistic.RecordStatistic;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.valid.BlankUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BothClipVideoSeekBar extends FrameLayout {

    public interface OnPtsChangedListener {
        void onChanged(long progress);
    }

    public interface OnClipListener {
        void onClip(long clipStart, long clipEnd);
    }

    public interface OnSnapshotListener {
        void onSnapshot(int startPts, int duration, int snapshotCount);
    }

    /**
     * One thumbnail tile with fixed on-screen bounds; it loads its bitmap lazily the first time it
     * is drawn without one.
     */
    public static final class SnapshotThumb {
        int frameIndex;
        int frameTimeMs;
        private final View owner;

        private final Paint bitmapPaint;
        private final Rect bounds;
        private final Rect srcRect;
        private String path;
        private Bitmap bitmap;
        /**
         * Guarded by the instance lock; it is set in loadBitmap and cleared only when the loader
         * calls back.
         */
        boolean loading = false;

        public SnapshotThumb(View owner, int left, int top, int right, int bottom, String path) {
            this.owner = owner;
            this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.bounds = new Rect(left, top, right, bottom);
            // The source rectangle covers the bitmap's top-left area at the tile's own size, so a
            // larger bitmap is cropped rather than scaled.
            this.srcRect = new Rect(0, 0, bounds.width(), bounds.height());
            this.path = path;
        }

        /**
         * Tiles outside the visible range or without a path draw nothing; a tile with no usable
         * bitmap starts a load and draws on a later pass.
         */
        public void draw(Canvas canvas, Rect clipArea) {
            if (!intersects(clipArea)) {
                return;
            }
            if (canvas == null || BlankUtil.isBlank(path)) {
                return;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, srcRect, bounds, bitmapPaint);
            } else {
                loadBitmap();
            }
        }

        private boolean intersects(Rect clip) {
            // Only the horizontal extent is tested, and edges that touch count as overlapping.
            return bounds.right >= clip.left && bounds.left <= clip.right;
        }

        public void loadBitmap() {
            // Only one load request at a time per thumbnail
            synchronized (this) {
                if (loading) {
                    return;
                }
                loading = true;
            }

            // frameTimeMs and frameIndex are passed to the loader as they were set by
            // setFrameInfo.
            ImageLoader.loadImage(owner.getContext(), path, frameTimeMs, frameIndex, new ClipBitmapCallback() {
                @Override
                protected boolean onBitmapReady(Bitmap bitmap) {
                    SnapshotThumb.this.onBitmapLoaded(bitmap);
                    return false;
                }
            });
        }

        public void setFrameInfo(int timeMs, int index) {
            frameTimeMs = timeMs;
            frameIndex = index;
        }

        /**
         * postInvalidate can be called from any thread, so the owner redraws and draw picks up the
         * new bitmap.
         */
        private void onBitmapLoaded(Bitmap bitmap) {
            this.bitmap = bitmap;
            synchronized (this) {
                loading = false;
            }
            owner.postInvalidate();
        }
    }

    private View thumbView;
    private View clipSelector;

    /**
     * Converted from dp once, at construction, using the application context.
     */
    private int edgePadding = DensityUtil.dip2px(BasicConfig.getInstance().getAppContext(), 18.0f);
    private int handleWidth = DensityUtil.dip2px(BasicConfig.getInstance().getAppContext(), 13.0f);
    private int thumbnailHeight = DensityUtil.dip2px(BasicConfig.getInstance().getAppContext(), 60.0f);

    /**
     * Raw screen X of the last ACTION_DOWN; handleScroll measures drag distance from it.
     */
    private float touchDownX;
    private int from;
    private boolean touchingLeftHandle = false;
    private boolean touchingRightHandle = false;
    private boolean draggingHandle = false;

    private List<File> snapshotFiles = new ArrayList<>();
    private List<SnapshotThumb> thumbnails = new ArrayList<>();
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnClipListener clipListener;
    private OnPtsChangedListener ptsChangedListener;
    private OnSnapshotListener snapshotListener;
    private ClipVideoInfo clipVideoInfo;
    private Rect rightMask = new Rect();
    private Rect leftMask = new Rect();

    /**
     * dragOffset is the uncommitted scroll of the current gesture. scrollOffset is the committed
     * scroll. Both are zero or negative pixels, and their sum shifts the thumbnails in onDraw.
     */
    private int dragOffset;
    private int scrollOffset;

    public BothClipVideoSeekBar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BothClipVideoSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BothClipVideoSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_both_clip_seekbar, this);
        thumbView = findViewById(R.id.thumb_progress);
        clipSelector = findViewById(R.id.clip_selector);
        // The view is not yet measured during construction, so this returns early and
        // onSizeChanged builds the tiles later.
        buildSnapshots(getMeasuredWidth(), getMeasuredHeight());
        // A FrameLayout skips onDraw by default; without this, no thumbnails or masks would be
        // drawn.
        setWillNotDraw(false);
    }

    private boolean isSelectorTooSmall() {
        // True when the selector has no room left between its two handles.
        return clipSelector.getRight() - clipSelector.getLeft() <= handleWidth * 2;
    }

    private void setClipRange(int clipStart, int clipEnd) {
        clipVideoInfo.clipStart = clipStart;
        clipVideoInfo.clipEnd = clipEnd;
    }

    private float getRatio() {
        // How many screen-widths the video spans; for example, 30000 over 10000 gives 3.
        return clipVideoInfo.videoLength * 1f / clipVideoInfo.screenVideoLength;
    }

    private int getScreenVideoUIWidth() {
        // Pixel span that represents screenVideoLength. With a width of 1080, a padding of 54 and
        // a handle of 39, this is 1080 - 108 - 78 = 894.
        return getSelectorWidth() - handleWidth * 2;
    }

    private int getSelectorWidth() {
        return getMeasuredWidth() - edgePadding * 2;
    }

    private int getSnapshotUIWidth() {
        // Pixel width of the whole video at the current scale.
        int temp = clipVideoInfo.videoLength;
        return timeToUiWidth(temp);
    }

    /**
     * View drawing runs dispatchDraw after onDraw, so the selector and progress thumb appear above
     * the thumbnails and masks.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Translating by the combined scroll moves every tile together without changing their
        // stored bounds.
        int gap = scrollOffset + dragOffset;
        canvas.translate(gap, 0);
        // Tiles whose bounds fall outside this horizontal range, given in translated coordinates,
        // are skipped. The range ends where the strip ends.
        Rect clipArea = new Rect(0 - gap, getTop(),
                edgePadding + handleWidth + getSnapshotUIWidth() - gap,
                getBottom());
        for (SnapshotThumb item : thumbnails) {
            item.draw(canvas, clipArea);
        }
        // The masks are drawn after the restore, so they stay fixed on screen while the strip
        // scrolls.
        canvas.restore();
        if (rightMask.width() > 0) {
            canvas.drawRect(rightMask, maskPaint);
        }
        if (leftMask.width() > 0) {
            canvas.drawRect(leftMask, maskPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilding here needs clipVideoInfo to be bound already, because buildSnapshots writes
        // counts into it.
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
            buildSnapshots(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();
        // Raw screen X shifted by the side padding, to compare with the selector's left and right
        // in this layout.
        float x = event.getRawX() - edgePadding;
        MLog.debug("wallen", "onTouchEvent: x = " + x + ", left = " + clipSelector.getLeft() + ", right = " + clipSelector.getRight() + ", " + eventAction);
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                // Each handle's hit zone runs one handle width outward and two inward. With a
                // selector left of 100 and a handle of 39, the left zone is x from 61 to 178.
                touchingLeftHandle = x >= clipSelector.getLeft() - handleWidth
                        && x <= clipSelector.getLeft() + handleWidth * 2;
                touchingRightHandle = x >= clipSelector.getRight() - handleWidth * 2
                        && x <= clipSelector.getRight() + handleWidth;
                // When both zones match, the right handle wins, because touchingRightHandle is
                // what applySelectState receives.
                draggingHandle = touchingLeftHandle || touchingRightHandle;
                if (draggingHandle) {
                    applySelectState(x, touchingRightHandle);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggingHandle) {
                    applySelectState(x, touchingRightHandle);
                } else {
                    handleScroll(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // With no handle held, handleScroll acts only on ACTION_UP, so a cancel does not fold
            // dragOffset into scrollOffset.
            case MotionEvent.ACTION_UP:
                if (draggingHandle) {
                    applySelectState(x, touchingRightHandle);
                    RecordStatistic.reportClipSeekBarTouchEnd(from, 1);
                } else {
                    handleScroll(event);
                    RecordStatistic.reportClipSeekBarTouchEnd(from, 1);
                }

                break;
            default:
                break;
        }
        // Every event is consumed so that the MOVE and UP events of the same gesture arrive here.
        return true;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setOnClipListener(OnClipListener listener) {
        clipListener = listener;
    }

    public void setOnPtsChangedListener(OnPtsChangedListener listener) {
        ptsChangedListener = listener;
    }

    public void setProgress(int progress) {
        if (clipVideoInfo != null) {
            clipVideoInfo.progress = progress;
            // The raw progress is stored, but the marker is clamped to the clip range. With a
            // range of 2000 to 8000, a progress of 9000 puts the marker at the pixel width of 6000
            // past the selector's inner left edge.
            int pts = Math.min(Math.max(progress, clipVideoInfo.clipStart), clipVideoInfo.clipEnd);
            int uiWidth = timeToUiWidth(pts - clipVideoInfo.clipStart);
            int selectorLeft = ((MarginLayoutParams) clipSelector.getLayoutParams()).leftMargin;
            selectorLeft += handleWidth;
            LayoutParams params = (LayoutParams) thumbView.getLayoutParams();
            params.leftMargin = selectorLeft + uiWidth;
            thumbView.setLayoutParams(params);
        }
    }

    public void setSnapshotListener(OnSnapshotListener listener) {
        snapshotListener = listener;
    }

    private void applySelectState(float x, boolean clipRight) {
        MLog.debug("ClipVideoSeekbar", "setSelectStateInternal():" + x);
        updateSelectorLayout(x, clipRight);
        // Subtracting the non-positive scrollOffset adds back the scrolled-off part. With
        // scrollOffset -300 and a selector left of 100, clipStart = pixelsToTime(400), which is
        // 4474 at 894 px per 10000.
        clipVideoInfo.clipStart = pixelsToTime(clipSelector.getLeft() - scrollOffset);
        // clipEnd is measured at the selector's right minus both handles, the same inner span that
        // timeToUiWidth measures.
        clipVideoInfo.clipEnd = pixelsToTime(clipSelector.getRight() - handleWidth * 2 - scrollOffset);

        // The dragged edge yields to keep a span of at least pendingFrameCount. The right edge is
        // also capped at videoLength, and the left edge is kept at or above 0.
        if (clipRight) {
            if (isSelectorTooSmall()) {
                clipVideoInfo.clipEnd = clipVideoInfo.clipStart + clipVideoInfo.pendingFrameCount;
            }
            clipVideoInfo.clipEnd = Math.max(clipVideoInfo.clipEnd, clipVideoInfo.clipStart + clipVideoInfo.pendingFrameCount);
            clipVideoInfo.clipEnd = Math.min(clipVideoInfo.clipEnd, clipVideoInfo.videoLength);
        } else {
            if (isSelectorTooSmall()) {
                clipVideoInfo.clipStart = clipVideoInfo.clipEnd - clipVideoInfo.pendingFrameCount;
            }
            clipVideoInfo.clipStart = Math.min(clipVideoInfo.clipStart, clipVideoInfo.clipEnd - clipVideoInfo.pendingFrameCount);
            clipVideoInfo.clipStart = Math.max(clipVideoInfo.clipStart, 0);
        }
        // A final pass keeps both limits whichever edge moved, and may push clipEnd out again to
        // keep the minimum span.
        clipVideoInfo.clipStart = Math.max(clipVideoInfo.clipStart, 0);
        clipVideoInfo.clipEnd = Math.max(clipVideoInfo.clipEnd, clipVideoInfo.clipStart + clipVideoInfo.pendingFrameCount);

        // Progress follows the edge being dragged, so the preview shows the frame at that edge.
        int progress = clipRight ? clipVideoInfo.clipEnd : clipVideoInfo.clipStart;
        clipVideoInfo.progress = progress;
        notifyProgress(progress, scrollOffset);
        if (clipListener != null) {
            clipListener.onClip(clipVideoInfo.clipStart, clipVideoInfo.clipEnd);
        }
    }

    private void syncThumbToSelector() {
        MarginLayoutParams clipParams = (MarginLayoutParams) clipSelector.getLayoutParams();
        int newLeft = clipParams.leftMargin;
        newLeft += handleWidth;
        LayoutParams params = (LayoutParams) thumbView.getLayoutParams();
        params.leftMargin = newLeft;
        thumbView.setLayoutParams(params);
    }

    private void handleScroll(MotionEvent event) {
        // Nothing to scroll when the whole video fits on screen
        if (clipVideoInfo.screenVideoLength == clipVideoInfo.videoLength) {
            return;
        }

        int action = event.getAction();
        float x = event.getRawX();

        if (action == MotionEvent.ACTION_MOVE) {
            // Finger distance since ACTION_DOWN; a drag to the left gives a negative offset.
            dragOffset = (int) (x - touchDownX);
            // The upper limit keeps the total scroll at or below 0, so the strip cannot scroll
            // past the video's start.
            dragOffset = Math.min(dragOffset, 0 - scrollOffset);
            // The lower limit keeps the total at or above screen span minus full span. With 894
            // and 2682 and a scrollOffset of -500, dragOffset stays within -1288 to 500.
            dragOffset = Math.max(dragOffset,
                    getScreenVideoUIWidth() - getSnapshotUIWidth() - scrollOffset);
            // The stored range does not change during the drag; previews are derived from
            // clipStart and delta instead.
            clipVideoInfo.progress = clipVideoInfo.clipStart;

            MLog.debug("wallen", "mClipVideoInfo.mProgress = %s, (scrollX + gap) = %s", clipVideoInfo.progress, scrollOffset + dragOffset);

            int delta = pixelsToTime(dragOffset);
            // A leftward drag makes delta negative, so the previewed time moves later in the
            // video.
            notifyProgress(clipVideoInfo.progress - delta, scrollOffset + dragOffset);
            syncThumbToSelector();
            // Listeners see the shifted range, but clipStart and clipEnd stay as they were until
            // ACTION_UP.
            notifyClipOffset(0 - delta);
            invalidate();
        } else if (action == MotionEvent.ACTION_UP) {
            // UP uses the dragOffset from the last MOVE; the finger position in the UP event
            // itself is not read.
            scrollOffset += dragOffset;
            // The committed scroll is stored in pendingSnapshotCount, which bindClipInfo reads
            // back as its starting scroll offset.
            clipVideoInfo.pendingSnapshotCount = scrollOffset;
            int delta = pixelsToTime(dragOffset);
            // The same shift the drag previewed is now written into the range.
            setClipRange(clipVideoInfo.clipStart - delta, clipVideoInfo.clipEnd - delta);
            setProgress(clipVideoInfo.clipStart);
            dragOffset = 0;
        }
    }

    /**
     * Reports a shifted range without storing it.
     */
    private void notifyClipOffset(int delta) {
        if (clipListener != null) {
            clipListener.onClip(clipVideoInfo.clipStart + delta, clipVideoInfo.clipEnd + delta);
        }
    }

    private void buildSnapshots(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }

        thumbnails.clear();
        int thumbHeight = thumbnailHeight;
        // Thumbnails use a 9:16 aspect ratio
        int thumbWidth = (int) (9.0f * thumbHeight / 16.0f);
        // Subtraction binds tighter than the shift, so this centres the tiles vertically: (height
        // - thumbHeight) / 2.
        int margin = height - thumbHeight >> 1;
        int bottom = margin + thumbHeight;
        // Tiles needed to cover the view width. With a height of 180 the tile width is 101, and
        // 1080 / 101 rounds up to 11.
        int snapshotCount = (int) Math.ceil((width * 1f) / thumbWidth);
        clipVideoInfo.screenSnapshotCount = snapshotCount;
        // Total tiles for the whole video; with a ratio of 3 this gives 33.
        clipVideoInfo.snapshotCount = (int) Math.ceil(getRatio() * snapshotCount);
        maskPaint.setColor(Color.parseColor("#99000000"));
        leftMask.top = margin;
        leftMask.bottom = bottom;
        leftMask.left = 0;
        leftMask.right = edgePadding;
        rightMask.top = margin;
        rightMask.bottom = bottom;
        rightMask.left = width - edgePadding;
        rightMask.right = width;
        // Tiles start inside the left padding and left handle, matching where pixel 0 of the time
        // scale sits.
        int startLeft = edgePadding + handleWidth;
        int index = 0;
        while (true) {
            // The last tile is cut short at the end of the strip so it does not run past the
            // video's length.
            int thumbRight = Math.min(startLeft + thumbWidth, getSnapshotUIWidth() + handleWidth + edgePadding);
            SnapshotThumb thumb = new SnapshotThumb(this, startLeft, margin, thumbRight, bottom,
                    getSnapshotPath(index, clipVideoInfo.snapshotCount));
            thumb.setFrameInfo(thumbWidth, thumbHeight);
            thumb.loadBitmap();
            thumbnails.add(thumb);
            startLeft = thumbRight;
            index++;
            // The loop always makes at least one tile, then stops at the end of the strip or at
            // the total tile count.
            if (getSnapshotUIWidth() + handleWidth + edgePadding <= startLeft
                    || index >= clipVideoInfo.snapshotCount) {
                break;
            }
        }

        postInvalidate();
        // Snapshots are requested only if fewer files are held than one screen needs, and only
        // when a listener is set. The request starts at 0 and asks for one screen's count.
        if (snapshotFiles.size() >= snapshotCount || snapshotListener == null) {
            return;
        }
        clipVideoInfo.currentSnapshotCount = snapshotCount;
        clipVideoInfo.currentSnapshotStart = 0;
        snapshotListener.onSnapshot(clipVideoInfo.currentSnapshotStart, clipVideoInfo.clipPattern / 1000, snapshotCount);
    }

    private void loadPendingSnapshots() {
        for (int index = 0; index < thumbnails.size(); index++) {
            SnapshotThumb thumb = thumbnails.get(index);
            // Only tiles without a path get one, taken from the file with the same index; tiles
            // whose files have not arrived stay blank.
            if (!BlankUtil.isBlank(thumb.path) || snapshotFiles.size() <= index) {
                continue;
            }
            thumb.path = snapshotFiles.get(index).getAbsolutePath();
            thumb.loadBitmap();
        }
        postInvalidate();
    }

    private String getSnapshotPath(int index, int snapshotCount) {
        if (index < snapshotFiles.size()) {
            return snapshotFiles.get(index).getAbsolutePath();
        }
        return "";
    }

    private int pixelsToTime(int screenDp) {
        // Inverse of timeToUiWidth; both truncate toward zero. With 894 px per 10000, 447 px gives
        // 5000.
        return (int) ((screenDp * 1.0) / getScreenVideoUIWidth() * clipVideoInfo.screenVideoLength);
    }

    private int timeToUiWidth(int timePts) {
        return (int) (timePts * 1f / clipVideoInfo.screenVideoLength * getScreenVideoUIWidth());
    }

    private int ratioToUiWidth(int time, int ofTime) {
        // Scales time as a share of ofTime rather than of screenVideoLength.
        return (int) (time * 1f / ofTime * getScreenVideoUIWidth());
    }

    public void bindClipInfo(ClipVideoInfo info) {
        clipVideoInfo = info;
        LayoutParams clipParams = (LayoutParams) clipSelector.getLayoutParams();
        // The selector spans the clip's pixel width plus both handles.
        clipParams.width = timeToUiWidth(clipVideoInfo.clipEnd - clipVideoInfo.clipStart)
                + handleWidth * 2;
        // pendingSnapshotCount holds a non-positive scroll offset here. With clipStart at 268 px
        // and an offset of -268, the margin is 0, and the clamp keeps it from going negative.
        clipParams.leftMargin = timeToUiWidth(clipVideoInfo.clipStart) + clipVideoInfo.pendingSnapshotCount;
        clipParams.leftMargin = Math.max(clipParams.leftMargin, 0);
        clipSelector.setLayoutParams(clipParams);
        LayoutParams params = (LayoutParams) thumbView.getLayoutParams();
        params.leftMargin = handleWidth + clipParams.leftMargin;
        thumbView.setLayoutParams(params);
        leftMask.right = edgePadding + clipParams.leftMargin;
        // Uses rightMask.right as last set by buildSnapshots. The mask covers the right padding
        // plus the selector space that is unused to the right of the selector.
        rightMask.left = rightMask.right - edgePadding - (getSelectorWidth() - (clipParams.width + clipParams.leftMargin));
        scrollOffset = clipVideoInfo.pendingSnapshotCount;
        notifyProgress(clipVideoInfo.clipStart, scrollOffset);
        updateClipRange(clipVideoInfo.clipStart, clipVideoInfo.clipEnd);
        clearSnapshots();
        // After the snapshots are cleared the tiles are rebuilt; this does nothing while the view
        // is unmeasured.
        buildSnapshots(getMeasuredWidth(), getMeasuredHeight());
    }

    public void updateClipRange(int clipStart, int clipEnd) {
        // Stores the range and tells the clip listener, without moving the selector.
        setClipRange(clipStart, clipEnd);
        if (clipListener != null) {
            clipListener.onClip(clipStart, clipEnd);
        }
    }

    private void updateSelectorLayout(float x, boolean clipRight) {
        LayoutParams clipParams = (LayoutParams) clipSelector.getLayoutParams();
        LayoutParams thumbParams = (LayoutParams) thumbView.getLayoutParams();
        // A layout width that is not positive, such as match_parent, is treated as the full
        // selector width.
        int width = clipParams.width > 0 ? clipParams.width : getSelectorWidth();
        int left = clipParams.leftMargin;
        int right = width + clipParams.leftMargin;
        MLog.debug("wallen", "x = %s, left = %s, right = %s, clipRight = %s, getRight() = %s", x, left, right, clipRight, getRight());
        if (clipRight) {
            int selectorWidth = getSelectorWidth();
            // The right edge stays within the selector width and at least the handles plus the
            // minimum span, pendingFrameCount in pixels, to the right of left.
            float clipX = Math.max(Math.min(x, selectorWidth), left + handleWidth * 2);
            right = Math.max((int) clipX,
                    left + handleWidth * 2 + timeToUiWidth(clipVideoInfo.pendingFrameCount));
        } else {
            // The left edge stays within [0, right minus handles], and at least the minimum span
            // left of right. With right 500, handle 39 and a minimum span of 89 px, x=450 gives
            // left=333.
            float clipX = Math.max(Math.min(x, right - handleWidth * 2), 0.0f);
            left = Math.min((int) clipX,
                    right - handleWidth * 2 - timeToUiWidth(clipVideoInfo.pendingFrameCount));
        }
        clipParams.leftMargin = left;
        clipParams.width = right - left;
        clipSelector.setLayoutParams(clipParams);
        leftMask.right = edgePadding + left;
        rightMask.left = edgePadding + right;
        // The progress thumb sits against the inner side of whichever handle moved.
        if (clipRight) {
            thumbParams.leftMargin = clipParams.leftMargin + clipParams.width - handleWidth - thumbParams.width;
        } else {
            thumbParams.leftMargin = clipParams.leftMargin + handleWidth;
        }
        thumbView.setLayoutParams(thumbParams);
    }

    public void setClipVideoInfo(ClipVideoInfo info) {
        // Only replaces the data; unlike bindClipInfo, it updates no layout or tiles.
        clipVideoInfo = info;
    }

    public void clearSnapshots() {
        MLog.info("BothClipVideoSeekbar", "clearSnapShots");
        snapshotFiles.clear();
        // Tiles keep their bounds and loading flags; only their paths and bitmaps are dropped.
        for (SnapshotThumb thumb : thumbnails) {
            thumb.path = "";
            thumb.bitmap = null;
        }
    }

    public void addSnapshots(File[] files) {
        MLog.info("BothClipVideoSeekbar", "snapshots size = %s, addSnapshots file size %s, %s", snapshotFiles.size(), files != null ? files.length : 0, Arrays.toString(files));
        // Files are appended in order, so a file's position matches the tile index it fills.
        snapshotFiles.addAll(Arrays.asList(files));
        loadPendingSnapshots();
    }

    public void notifyProgress(int pts, int scrollX) {
        // scrollX is only logged; listeners receive just the time.
        MLog.debug("wallen", "callbackProgress progress = %s, scrollX = %s", pts, scrollX);
        if (ptsChangedListener != null) {
            ptsChangedListener.onChanged(pts);
        }
    }

    public void applyClipScroll(ClipInfo clipInfo) {
        // Clamps the start to [0, videoLength - screenVideoLength] so the scroll never passes the
        // last screen.
        int benginLeftMargin = (int) Math.min(Math.max(clipInfo.getClipStart(), 0L), clipInfo.getClipVideoInfo().videoLength - clipInfo.getClipVideoInfo().screenVideoLength);
        // With a start of 15000, a screen length of 10000 and a span of 894, the scroll is -1341
        // px; it is stored as pendingSnapshotCount for bindClipInfo to apply.
        clipInfo.setScrollX(0 - ratioToUiWidth(benginLeftMargin, clipInfo.getClipVideoInfo().screenVideoLength));
        clipInfo.getClipVideoInfo().pendingSnapshotCount = clipInfo.getScrollX();
    }

}
