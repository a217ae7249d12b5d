/*
 * A RecyclerView that splits each touch gesture between its own scrolling and a
 * BottomSheetBehavior. Once a move passes the touch slop, a mostly vertical gesture goes to the
 * sheet and a horizontal one stays with the list. setBehavior supplies the sheet view and its
 * behavior, and onAttachedToWindow finds the enclosing CoordinatorLayout. postTouchEvent forwards
 * an event only when all three are known. Two flags, reset on each down and at gesture end, record
 * who owns the gesture; while the sheet owns it, interception returns true, so later events arrive
 * in onTouchEvent and keep being forwarded.
 */
package android.support.v4.view;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class DragRecyclerView extends RecyclerView {

    private View mBehaviorView;
    private BottomSheetBehavior mBehavior;
    private CoordinatorLayout mCoordinatorLayout;

    private int mTouchSlop;

    /**
     * Down position, rounded to the nearest pixel. It is set only on ACTION_DOWN, so slop and
     * direction are always measured from where the finger first landed.
     */
    private int mLastTouchX;
    private int mLastTouchY;

    public DragRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public DragRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The view must carry CoordinatorLayout.LayoutParams or the cast throws ClassCastException. If
     * its behavior is not a BottomSheetBehavior, mBehavior keeps whatever it held before; passing
     * null clears only the view, which is still enough to stop forwarding.
     */
    public void setBehavior(@Nullable View view) {
        mBehaviorView = view;
        if (view != null) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
            CoordinatorLayout.Behavior behavior = lp.getBehavior();
            if (behavior instanceof BottomSheetBehavior) {
                mBehavior = (BottomSheetBehavior) behavior;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Walks up the parents to the nearest CoordinatorLayout; with none, the loop ends at null
        // and forwarding stays off.
        ViewParent group = getParent();
        while (group != null) {
            if (group instanceof CoordinatorLayout) {
                break;
            }
            group = group.getParent();
        }
        mCoordinatorLayout = group instanceof CoordinatorLayout ? (CoordinatorLayout) group : null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mCoordinatorLayout = null;
    }

    /**
     * At most one of these flags is true; the owner is chosen once per gesture, on the first move
     * past the slop.
     */
    private boolean mBehaviorDragging = false;
    private boolean mRecyclerViewDragging = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Adding 0.5 before truncating rounds non-negative coordinates, e.g. 10.6 becomes
                // 11 and 10.4 becomes 10.
                mLastTouchX = (int) (e.getX() + 0.5f);
                mLastTouchY = (int) (e.getY() + 0.5f);
                mBehaviorDragging = false;
                mRecyclerViewDragging = false;
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                int fx = (int) (e.getX() + 0.5f);
                int fy = (int) (e.getY() + 0.5f);
                // Once the list owns the gesture, RecyclerView's normal interception decides, so
                // the list can scroll.
                if (mRecyclerViewDragging) {
                    return super.onInterceptTouchEvent(e);
                } else if (mBehaviorDragging) {
                    postTouchEvent(e);
                } else {
                    int dx = Math.abs(fx - mLastTouchX);
                    int dy = Math.abs(fy - mLastTouchY);

                    // Still under the slop on both axes, e.g. slop 8 with dx 3 and dy 5: ownership
                    // stays undecided and the event falls through to the final super call.
                    if (dx < mTouchSlop && dy < mTouchSlop) {
                        break;
                    }

                    // Mostly vertical moves go to the sheet: dx 4 with dy 12 picks the sheet,
                    // while dx 12 with dy 4, or a tie such as 10 and 10, picks the list.
                    if (Math.abs(fx - mLastTouchX) < Math.abs(fy - mLastTouchY)) {
                        mBehaviorDragging = true;
                        mRecyclerViewDragging = false;

                        // The move that crossed the slop is forwarded at once, and the true
                        // returned below takes the gesture away from child views.
                        postTouchEvent(e);
                    } else {
                        mBehaviorDragging = false;
                        mRecyclerViewDragging = true;
                    }
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (mBehaviorDragging) {
                    postTouchEvent(e);
                }
                mBehaviorDragging = false;
                mRecyclerViewDragging = false;
            }
            break;

            // getAction() keeps the pointer-index bits, so secondary-pointer events land here and
            // clear only the sheet flag.
            default:
                mBehaviorDragging = false;
                break;
        }

        // While the sheet owns the gesture, this short-circuits and RecyclerView's own
        // interception is not consulted.
        return mBehaviorDragging || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every event of a sheet-owned gesture is forwarded and consumed here; up or cancel resets
        // both flags for the next gesture.
        if (mBehaviorDragging) {
            postTouchEvent(e);
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mBehaviorDragging = false;
                mRecyclerViewDragging = false;
            }
            return true;
        }
        return super.onTouchEvent(e);
    }

    private void postTouchEvent(MotionEvent e) {
        // Events are dropped without notice when the layout, the behavior or the sheet view is
        // missing.
        if (mCoordinatorLayout != null && mBehavior != null && mBehaviorView != null) {
            mBehavior.onTouchEvent(mCoordinatorLayout, mBehaviorView, e);
        }
    }

}
