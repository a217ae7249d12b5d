/*
 * Draws its stickers after its children, in list order, so later stickers lie on top. Unless
 * locked, a border and the corner icons are drawn around the current sticker. A touch first checks
 * the current sticker's icons, then picks the topmost sticker under the finger. Drags, pinches and
 * icon drags all start from downMatrix, captured when the gesture starts, and rebuild the sticker
 * matrix from it on each move, so small errors do not add up. On lift the listener hears a click,
 * a finished drag or a finished zoom. While locked, every touch goes to FrameLayout.
 */
package com.bi.minivideo.widget.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stickers over the video: a touch picks the top sticker under the finger, dragging moves it, two
 * fingers scale and turn it, and the icons on its corners act on it.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);
    }

    /**
     * addSticker places the sticker in the view's centre.
     */
    public static final int POSITION_CENTER = 1;

    /**
     * The order in which stickers are drawn: the last entry is drawn last and found first by
     * findSticker.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A copy of the current sticker's matrix at touch down or at second-finger down. Every move
     * rebuilds the sticker's matrix from this copy.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Stays set after the finger lifts, so the border and icons remain until a touch lands on
     * empty space or the sticker is removed.
     */
    private Sticker currentSticker;
    /**
     * Set only between a down on an icon and the lift.
     */
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;
    private float downX;
    private float downY;
    /**
     * Distance and angle at the start of the gesture, measured between the two fingers or from the
     * sticker centre to the icon touch. Scale is a ratio against the distance, and turn a
     * difference against the angle.
     */
    private float downDistance;
    private float downAngle;
    /**
     * Any move event counts as a drag, however small, so a tap with a slight wobble is reported as
     * a finished drag, not a click.
     */
    private boolean moved;
    /**
     * Stays set until the next down, so lifting one finger mid-pinch does not switch to dragging.
     */
    private boolean twoFingers;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
    }

    /**
     * Copies the references, so later changes to the caller's list have no effect.
     */
    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * Constrained stickers keep their centre inside the view.
     */
    public void setConstrained(boolean constrained) {
        // Applies only to one-finger drags, through constrain; scaling and turning are not
        // limited.
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public Sticker getSticker(int index) {
        // Index 0 is the bottom sticker; an index out of range throws.
        return stickers.get(index);
    }

    @Nullable
    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * POSITION_CENTER moves the sticker's centre to the view's centre; any other position keeps
     * the sticker's matrix as it is (a sticker restored from a draft).
     */
    public void addSticker(Sticker sticker, int position) {
        if (position == POSITION_CENTER) {
            // Before layout the view has no size. Centring is then deferred by post and uses the
            // size the view has when the posted code runs.
            if (getWidth() > 0 && getHeight() > 0) {
                float[] center = sticker.getMappedCenterPoint();
                // A 200×100 sticker at identity in a 1080×1920 view has its centre at (100,50) and
                // moves by (440,910).
                sticker.getMatrix().postTranslate(getWidth() / 2f - center[0], getHeight() / 2f - center[1]);
            } else {
                post(() -> {
                    float[] center = sticker.getMappedCenterPoint();
                    sticker.getMatrix().postTranslate(getWidth() / 2f - center[0], getHeight() / 2f - center[1]);
                    invalidate();
                });
            }
        }
        Drawable drawable = sticker.getDrawable();
        if (drawable != null) {
            // The callback lets the drawable's own redraw requests, such as animation frames,
            // reach invalidateDrawable.
            drawable.setCallback(this);
        }
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public boolean removeCurrentSticker() {
        if (currentSticker == null) {
            return false;
        }
        Sticker removed = currentSticker;
        stickers.remove(removed);
        currentSticker = null;
        // Dropping the callback stops a removed, still-animating drawable from redrawing this
        // view.
        if (removed.getDrawable() != null) {
            removed.getDrawable().setCallback(null);
        }
        if (listener != null) {
            listener.onStickerDeleted(removed);
        }
        invalidate();
        return true;
    }

    /**
     * Scales and turns the current sticker about its centre so that its corner follows the touch.
     */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        // The centre comes from downMatrix, so it stays fixed for the whole drag. A finger that
        // starts 100 px from the centre and moves to 150 px scales the sticker by 1.5.
        float[] center = centerOf(downMatrix);
        float distance = distance(center[0], center[1], event.getX(), event.getY());
        float angle = angle(center[0], center[1], event.getX(), event.getY());
        applyScaleAndRotation(center, distance, angle);
    }

    /**
     * Called by ScaleIconEvent when the finger lifts off the icon.
     */
    void onZoomFinished() {
        if (currentSticker != null && listener != null) {
            listener.onStickerZoomFinished(currentSticker);
        }
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        // Icons take their positions here, so findIcon hit-tests against the spots from the last
        // frame drawn.
        if (currentSticker != null && !locked) {
            float[] corners = corners(currentSticker);
            for (int i = 0; i < 4; i++) {
                // next wraps from 3 back to 0, which closes the outline.
                int next = (i + 1) % 4;
                canvas.drawLine(corners[i * 2], corners[i * 2 + 1], corners[next * 2], corners[next * 2 + 1], borderPaint);
            }
            for (BitmapStickerIcon icon : icons) {
                int corner = cornerIndex(icon.getGravity());
                icon.setPosition(corners[corner * 2], corners[corner * 2 + 1]);
                icon.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                twoFingers = false;
                // Icons exist only around the current sticker. A touch on an icon keeps that
                // sticker even where another sticker lies above it.
                currentIcon = findIcon(downX, downY);
                if (currentIcon == null) {
                    // A touch on empty space sets this to null, which deselects the sticker and
                    // hides the border.
                    currentSticker = findSticker(downX, downY);
                }
                if (currentSticker == null) {
                    invalidate();
                    // Returning false on a down means this view gets no later events of the
                    // gesture.
                    return false;
                }
                downMatrix.set(currentSticker.getMatrix());
                if (currentIcon != null) {
                    float[] center = centerOf(downMatrix);
                    // These are the base that zoomAndRotateCurrentSticker compares against during
                    // an icon drag.
                    downDistance = distance(center[0], center[1], downX, downY);
                    downAngle = angle(center[0], center[1], downX, downY);
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionDown(this, event);
                    }
                } else if (listener != null) {
                    listener.onStickerTouchedDown(currentSticker);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger landing later is ignored.
                if (currentSticker != null && event.getPointerCount() == 2) {
                    twoFingers = true;
                    downMatrix.set(currentSticker.getMatrix());
                    downDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    downAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentSticker == null) {
                    return false;
                }
                moved = true;
                if (currentIcon != null) {
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionMove(this, event);
                    }
                } else if (twoFingers && event.getPointerCount() >= 2) {
                    float distance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    float angle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    // Scales and turns around the sticker's centre at pinch start, not around the
                    // fingers.
                    applyScaleAndRotation(centerOf(downMatrix), distance, angle);
                } else if (!twoFingers) {
                    // Applies the total offset since down. A finger moving from (100,100) to
                    // (130,90) shifts the sticker by (30,-10) from where it started.
                    currentSticker.getMatrix().set(downMatrix);
                    currentSticker.getMatrix().postTranslate(event.getX() - downX, event.getY() - downY);
                    constrain(currentSticker);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (currentSticker == null) {
                    return false;
                }
                Sticker sticker = currentSticker;
                if (currentIcon != null) {
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionUp(this, event);
                    }
                } else if (listener != null) {
                    // A pinch outranks a drag, and a drag outranks a click.
                    if (twoFingers) {
                        listener.onStickerZoomFinished(sticker);
                    } else if (moved) {
                        listener.onStickerDragFinished(sticker);
                    } else {
                        listener.onStickerClicked(sticker);
                    }
                }
                // Only the icon is cleared; the sticker stays current.
                currentIcon = null;
                invalidate();
                return true;
            default:
                // Other actions, such as one finger lifting while another stays down, go to
                // FrameLayout.
                return super.onTouchEvent(event);
        }
    }

    private void applyScaleAndRotation(float[] center, float distance, float angle) {
        // Avoids dividing by zero when the gesture started at the centre or with both fingers on
        // one point.
        if (downDistance <= 0) {
            return;
        }
        float scale = distance / downDistance;
        currentSticker.getMatrix().set(downMatrix);
        currentSticker.getMatrix().postScale(scale, scale, center[0], center[1]);
        // Turns by the change in angle: fingers that start at 0° and end at 30° turn the sticker
        // 30°.
        currentSticker.getMatrix().postRotate(angle - downAngle, center[0], center[1]);
        invalidate();
    }

    private void constrain(Sticker sticker) {
        // Before layout the size is 0, so nothing is clamped.
        if (!constrained || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float[] center = sticker.getMappedCenterPoint();
        // Clamps the centre into [0, width]. A centre at x -40 in a 1080 px wide view moves by
        // +40.
        float dx = Math.max(0, Math.min(getWidth(), center[0])) - center[0];
        float dy = Math.max(0, Math.min(getHeight(), center[1])) - center[1];
        sticker.getMatrix().postTranslate(dx, dy);
    }

    @Nullable
    private Sticker findSticker(float x, float y) {
        // Searches from the end, so the sticker drawn on top wins where stickers overlap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Nullable
    private BitmapStickerIcon findIcon(float x, float y) {
        // No current sticker means no icons are shown, so none can be hit.
        if (currentSticker == null) {
            return null;
        }
        for (BitmapStickerIcon icon : icons) {
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    /**
     * The four corners on the view, clockwise from the top left: x0, y0, ... x3, y3.
     */
    private static float[] corners(Sticker sticker) {
        float w = sticker.getWidth();
        float h = sticker.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        sticker.getMatrix().mapPoints(points);
        return points;
    }

    /**
     * Maps icon gravity to the corner order of corners(). Any other gravity, LEFT_TOP included,
     * uses the top left.
     */
    private static int cornerIndex(int gravity) {
        switch (gravity) {
            case BitmapStickerIcon.RIGHT_TOP:
                return 1;
            case BitmapStickerIcon.RIGHT_BOTTOM:
                return 2;
            case BitmapStickerIcon.LEFT_BOTTOM:
                return 3;
            default:
                return 0;
        }
    }

    private float[] centerOf(Matrix matrix) {
        // Uses the current sticker's size, so call this only while one is set.
        float[] point = {currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Screen y grows downward, so the angle grows clockwise, the same way postRotate turns.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
