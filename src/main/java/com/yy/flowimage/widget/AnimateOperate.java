/*
 * Turns drags into arrows and taps into selections, in picture pixels. While the finger is down,
 * drawingArrow follows it and is drawn but not yet stored. On lift, a long enough drag is stored,
 * and its ends, divided by the picture size, go to the host callback, which returns an id. Adds
 * and deletes are recorded as Actions for undo and redo, as in AnchorOperate, and the state is
 * saved and restored the same way.
 */
package com.yy.flowimage.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Arrows that tell which way the picture flows. A drag draws one; a tap on an arrow selects it.
 * Every added arrow is handed to the callback (which returns its id); undo and redo remove and
 * add it again.
 */
class AnimateOperate extends BaseOperate {

    /**
     * The end point is mutable because drawingArrow's end moves with the finger until the drag
     * ends. id is transient and is set again by addArrow after a restore.
     */
    static class Arrow implements Serializable {
        float startX;
        float startY;
        float endX;
        float endY;
        transient int id = -1;

        Arrow(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }

    /**
     * One step of the undo history: an arrow added, or deleted.
     */
    static class Action implements Serializable {
        final boolean add;
        final Arrow arrow;

        Action(boolean add, Arrow arrow) {
            this.add = add;
            this.arrow = arrow;
        }
    }

    private final float density;
    private ArrayList<Arrow> arrows = new ArrayList<>();
    private ArrayList<Action> undoList = new ArrayList<>();
    private ArrayList<Action> redoList = new ArrayList<>();
    /**
     * The arrow being dragged. It is null when no drag is in progress, and it is never in arrows
     * until ACTION_UP keeps it.
     */
    private Arrow drawingArrow;
    private Arrow selected;
    private float downX;
    private float downY;
    private boolean foreground = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path head = new Path();

    AnimateOperate(IHost host) {
        super(host);
        density = host.getHostContext().getResources().getDisplayMetrics().density;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void onTouchEvent(MotionEvent event, float touchX, float touchY) {
        float scale = getScale(host.getCurrentMatrix());
        // getAction() is not masked, so events from a second finger match no case and only cause a
        // redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = touchX;
                downY = touchY;
                drawingArrow = new Arrow(touchX, touchY, touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawingArrow != null) {
                    drawingArrow.endX = touchX;
                    drawingArrow.endY = touchY;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawingArrow != null) {
                    // The drag length is converted back to screen pixels with the scale. For
                    // example, with density 3 and scale 2, a 10-pixel drag on the picture is 20 on
                    // screen. That is below 48, so it counts as a tap.
                    float length = (float) Math.hypot(touchX - downX, touchY - downY) * scale;
                    if (length >= 16 * density) {
                        drawingArrow.endX = touchX;
                        drawingArrow.endY = touchY;
                        addArrow(drawingArrow);
                        record(new Action(true, drawingArrow));
                        selected = null;
                    } else {
                        // a tap selects the arrow under the finger, or clears the selection
                        selected = findArrow(touchX, touchY, 16 * density / scale);
                    }
                }
                // The arrow is dropped either way. A kept arrow now lives in arrows, and a short
                // one is discarded.
                drawingArrow = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                drawingArrow = null;
                break;
        }
        host.invalidate();
    }

    private Arrow findArrow(float x, float y, float slop) {
        // The search runs from the newest arrow back, so the top one wins where arrows overlap.
        for (int i = arrows.size() - 1; i >= 0; i--) {
            Arrow a = arrows.get(i);
            if (distanceToSegment(x, y, a) <= slop) {
                return a;
            }
        }
        return null;
    }

    private static float distanceToSegment(float x, float y, Arrow a) {
        float dx = a.endX - a.startX;
        float dy = a.endY - a.startY;
        float lengthSquared = dx * dx + dy * dy;
        // t is where the point's projection falls along the segment, from 0 at start to 1 at end.
        // A zero-length arrow uses t = 0, which is its start point.
        float t = lengthSquared == 0 ? 0 : ((x - a.startX) * dx + (y - a.startY) * dy) / lengthSquared;
        // Clamping t makes points beyond either end measure to that end point. For example,
        // segment (0,0)-(10,0) and point (15,3) give t 1.5, clamped to 1, so the distance is
        // hypot(5,3), about 5.83.
        t = Math.max(0, Math.min(1, t));
        return (float) Math.hypot(x - (a.startX + t * dx), y - (a.startY + t * dy));
    }

    private void addArrow(Arrow arrow) {
        int width = host.getOriginalWidth();
        int height = host.getOriginalHeight();
        // All four coordinates are passed as fractions of the picture size. For example, an arrow
        // from (270,480) to (810,480) on a 1080x1920 picture becomes (0.25,0.25) to (0.75,0.25).
        arrow.id = host.getCallback().onAddAnimate(arrow.startX / width, arrow.startY / height,
                arrow.endX / width, arrow.endY / height);
        arrows.add(arrow);
    }

    private void removeArrow(Arrow arrow) {
        // Arrow does not override equals, so the removal is by identity.
        arrows.remove(arrow);
        host.getCallback().onRemoveAnimate(arrow.id);
        if (selected == arrow) {
            selected = null;
        }
    }

    private void record(Action action) {
        undoList.add(action);
        redoList.clear();
    }

    private void apply(Action action, boolean forward) {
        // As in AnchorOperate, undoing an add removes the arrow, and undoing a delete adds the
        // same Arrow object again, which gets a new id from the callback.
        if (action.add == forward) {
            addArrow(action.arrow);
        } else {
            removeArrow(action.arrow);
        }
    }

    @Override
    public boolean hasSelected() {
        return selected != null;
    }

    @Override
    public void deleteSelected() {
        if (selected != null) {
            Arrow arrow = selected;
            removeArrow(arrow);
            // Recording the delete clears redoList, so actions that were undone earlier can no
            // longer be redone.
            record(new Action(false, arrow));
            host.invalidate();
        }
    }

    @Override
    public boolean canUndo() {
        return !undoList.isEmpty();
    }

    @Override
    public boolean canRedo() {
        return !redoList.isEmpty();
    }

    @Override
    public void undo() {
        if (!undoList.isEmpty()) {
            Action action = undoList.remove(undoList.size() - 1);
            apply(action, false);
            redoList.add(action);
            host.invalidate();
        }
    }

    @Override
    public void redo() {
        if (!redoList.isEmpty()) {
            Action action = redoList.remove(redoList.size() - 1);
            apply(action, true);
            undoList.add(action);
            host.invalidate();
        }
    }

    @Override
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
        // Dropping the selection in the background keeps deleteSelected from acting on a hidden
        // arrow.
        if (!foreground) {
            selected = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        float scale = getScale(host.getCurrentMatrix());
        for (Arrow arrow : arrows) {
            drawArrow(canvas, arrow, arrow == selected ? 0xffffc107 : 0xffffffff, scale);
        }
        // The arrow being dragged is drawn last, always in white, so it shows above the stored
        // ones.
        if (drawingArrow != null) {
            drawArrow(canvas, drawingArrow, 0xffffffff, scale);
        }
    }

    private void drawArrow(Canvas canvas, Arrow arrow, int color, float scale) {
        paint.setColor(color);
        // The alpha is set after setColor, which would otherwise reset it.
        paint.setAlpha(foreground ? 255 : 96);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width and head size are divided by the scale, so they keep their dp size on
        // screen at any zoom.
        paint.setStrokeWidth(3 * density / scale);
        canvas.drawLine(arrow.startX, arrow.startY, arrow.endX, arrow.endY, paint);
        double angle = Math.atan2(arrow.endY - arrow.startY, arrow.endX - arrow.startX);
        float size = 10 * density / scale;
        head.reset();
        head.moveTo(arrow.endX, arrow.endY);
        // The two sides of the head point back from the end at 30 degrees (PI/6) on either side of
        // the arrow's direction. For a rightward arrow they sit at about 0.87 size behind the tip
        // and 0.5 size above and below it.
        head.lineTo((float) (arrow.endX - size * Math.cos(angle - Math.PI / 6)), (float) (arrow.endY - size * Math.sin(angle - Math.PI / 6)));
        head.lineTo((float) (arrow.endX - size * Math.cos(angle + Math.PI / 6)), (float) (arrow.endY - size * Math.sin(angle + Math.PI / 6)));
        head.close();
        // The head is filled and stroked, so the round join from the constructor also softens its
        // corners.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(head, paint);
    }

    /**
     * The lists are saved as one object, so that the history keeps pointing at the same arrows.
     */
    static class State implements Serializable {
        ArrayList<Arrow> arrows;
        ArrayList<Action> undoList;
        ArrayList<Action> redoList;
    }

    @Override
    public void saveState(Bundle outState) {
        State state = new State();
        // The state holds these same lists, not copies.
        state.arrows = arrows;
        state.undoList = undoList;
        state.redoList = redoList;
        outState.putSerializable("key_animate_state", state);
    }

    /**
     * The arrows are handed to the callback again, since the video side starts empty.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        State state = (State) savedInstanceState.getSerializable("key_animate_state");
        if (state != null) {
            // Each stored arrow is added again so the callback gives it a new id. The restored
            // actions share these objects.
            arrows = new ArrayList<>();
            for (Arrow arrow : state.arrows) {
                addArrow(arrow);
            }
            undoList = state.undoList;
            redoList = state.redoList;
            host.invalidate();
        }
    }

    @Override
    public void release() {
        // Only the local lists are emptied. The callback is not told to remove the arrows.
        arrows.clear();
        undoList.clear();
        redoList.clear();
    }
}
