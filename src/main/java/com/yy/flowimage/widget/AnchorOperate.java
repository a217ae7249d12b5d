/*
 * Turns touch events into taps on the picture. Each new anchor's position, divided by the
 * picture's size, goes to the host callback, which returns an id. Later removals use that id. Each
 * set or delete is recorded as an Action in undoList, and recording clears redoList. undo and redo
 * move actions between the two lists and replay them inverted or as recorded.
 */
package com.yy.flowimage.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Anchors: points of the picture that stay still. A tap on an empty place sets one, a tap on an
 * anchor selects it. Every anchor is handed to the callback (which returns its id); undo and redo
 * remove and set it again.
 */
class AnchorOperate extends BaseOperate {

    /**
     * x and y are in picture pixels, the same space as host.getOriginalWidth/Height. id is
     * transient, so a restored anchor has -1 until addAnchor gives it a new one.
     */
    static class Anchor implements Serializable {
        final float x;
        final float y;
        transient int id = -1;

        Anchor(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * One step of the undo history: an anchor set, or deleted.
     */
    static class Action implements Serializable {
        final boolean add;
        final Anchor anchor;

        Action(boolean add, Anchor anchor) {
            this.add = add;
            this.anchor = anchor;
        }
    }

    /**
     * The lists are saved as one object, so that the history keeps pointing at the same anchors.
     */
    static class State implements Serializable {
        ArrayList<Anchor> anchors;
        ArrayList<Action> undoList;
        ArrayList<Action> redoList;
    }

    private final float density;
    private ArrayList<Anchor> anchors = new ArrayList<>();
    private ArrayList<Action> undoList = new ArrayList<>();
    private ArrayList<Action> redoList = new ArrayList<>();
    private Anchor selected;
    /**
     * Stays true only while the finger is within slop of the down point. Only then does ACTION_UP
     * count as a tap.
     */
    private boolean pressed;
    private float downX;
    private float downY;
    private boolean foreground = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    AnchorOperate(IHost host) {
        super(host);
        density = host.getHostContext().getResources().getDisplayMetrics().density;
    }

    @Override
    public void onTouchEvent(MotionEvent event, float touchX, float touchY) {
        float scale = getScale(host.getCurrentMatrix());
        // The slop is 12 dp divided by the current scale. For example, with density 2 and scale 2
        // it is 12 picture pixels.
        float slop = 12 * density / scale;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                downX = touchX;
                downY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                // After the finger has gone past the slop, the gesture is no longer a tap, even if
                // the finger comes back.
                if (Math.hypot(touchX - downX, touchY - downY) > slop) {
                    pressed = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    Anchor hit = findAnchor(touchX, touchY, slop);
                    if (hit != null) {
                        // Tapping the selected anchor again clears the selection. Tapping another
                        // anchor selects that one.
                        selected = hit == selected ? null : hit;
                    } else if (touchX >= 0 && touchY >= 0 && touchX <= host.getOriginalWidth() && touchY <= host.getOriginalHeight()) {
                        Anchor anchor = new Anchor(touchX, touchY);
                        addAnchor(anchor);
                        record(new Action(true, anchor));
                        selected = null;
                    }
                }
                pressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }
        host.invalidate();
    }

    private Anchor findAnchor(float x, float y, float slop) {
        // The search runs from the newest anchor back, so where anchors overlap the one drawn on
        // top wins.
        for (int i = anchors.size() - 1; i >= 0; i--) {
            Anchor a = anchors.get(i);
            if (Math.hypot(x - a.x, y - a.y) <= slop) {
                return a;
            }
        }
        return null;
    }

    private void addAnchor(Anchor anchor) {
        // The position is passed as fractions of the picture size. For example, x 540 on a picture
        // 1080 wide becomes 0.5.
        anchor.id = host.getCallback().addAnchor(anchor.x / host.getOriginalWidth(), anchor.y / host.getOriginalHeight());
        anchors.add(anchor);
    }

    private void removeAnchor(Anchor anchor) {
        // Anchor does not override equals, so this removes this exact object.
        anchors.remove(anchor);
        host.getCallback().removeAnchor(anchor.id);
        if (selected == anchor) {
            selected = null;
        }
    }

    private void record(Action action) {
        undoList.add(action);
        redoList.clear();
    }

    private void apply(Action action, boolean forward) {
        // forward is true for redo and false for undo. Undoing an add removes the anchor, and
        // undoing a delete adds it again through the callback, which gives it a new id.
        if (action.add == forward) {
            addAnchor(action.anchor);
        } else {
            removeAnchor(action.anchor);
        }
    }

    @Override
    public boolean hasSelected() {
        return selected != null;
    }

    @Override
    public void deleteSelected() {
        if (selected != null) {
            Anchor anchor = selected;
            removeAnchor(anchor);
            // The deleted anchor object is kept in the action, so undo brings back the same anchor
            // and position.
            record(new Action(false, anchor));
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
        // In the background the selection is cleared, so deleteSelected has nothing to act on.
        if (!foreground) {
            selected = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        float scale = getScale(host.getCurrentMatrix());
        float radius = 6 * density / scale;
        for (Anchor anchor : anchors) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(anchor == selected ? 0xffffc107 : 0xff2196f3);
            // setColor also replaces the alpha, so the alpha must be set after it. The same holds
            // for the stroke pass below.
            paint.setAlpha(foreground ? 255 : 96);
            canvas.drawCircle(anchor.x, anchor.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density / scale);
            paint.setColor(0xffffffff);
            paint.setAlpha(foreground ? 255 : 96);
            canvas.drawCircle(anchor.x, anchor.y, radius, paint);
        }
    }

    @Override
    public void saveState(Bundle outState) {
        State state = new State();
        // The state holds these same lists, not copies.
        state.anchors = anchors;
        state.undoList = undoList;
        state.redoList = redoList;
        outState.putSerializable("key_anchor_state", state);
    }

    /**
     * The anchors are handed to the callback again, since the video side starts empty.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        State state = (State) savedInstanceState.getSerializable("key_anchor_state");
        if (state != null) {
            // The deserialized anchors are re-added one by one, so each gets a new id from the
            // callback. The restored actions point at these same objects.
            anchors = new ArrayList<>();
            for (Anchor anchor : state.anchors) {
                addAnchor(anchor);
            }
            undoList = state.undoList;
            redoList = state.redoList;
            host.invalidate();
        }
    }

    @Override
    public void release() {
        // Only the local lists are emptied. The callback is not asked to remove anything.
        anchors.clear();
        undoList.clear();
        redoList.clear();
    }
}
