/*
 * Works only while attached inside a CoordinatorLayout and given, through setBehavior, a sheet
 * view whose behavior is a BottomSheetBehavior; without these, touches fall back to View's default
 * handling. Each event goes to the behavior first. After that, the down point is recorded and
 * moves are checked against the touch slop. isMoved latches true on the first move that crosses
 * the slop and is cleared only by the next down, so an up counts as a tap only if no move and the
 * up itself stayed within the slop.
 */
package android.support.v4.view;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Handle view that forwards all of its touches to a bottom sheet behavior. A tap on it sets the
 * sheet's state to collapsed.
 */
public class DragView extends View {

    private BottomSheetBehavior mBehavior;
    private CoordinatorLayout mCoordinatorLayout;
    private View mBehaviorView;

    private int mLastTouchX;
    private int mLastTouchY;

    private int mTouchSlop;

    private boolean isMoved = false;

    public DragView(Context context) {
        super(context);
        init(context);
    }

    public DragView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent group = getParent();
        while (group != null) {
            if (group instanceof CoordinatorLayout) {
                break;
            }
            group = group.getParent();
        }
        // The loop stops at a CoordinatorLayout or at null, so the cast never fails; null leaves
        // forwarding off.
        mCoordinatorLayout = (CoordinatorLayout) group;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mCoordinatorLayout = null;
    }

    /**
     * Needs a view with CoordinatorLayout.LayoutParams, or the cast throws. A behavior that is not
     * a BottomSheetBehavior leaves any earlier mBehavior in place.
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
    public boolean onTouchEvent(MotionEvent e) {
        if (mCoordinatorLayout != null && mBehavior != null && mBehaviorView != null) {
            mBehavior.onTouchEvent(mCoordinatorLayout, mBehaviorView, e);

            int action = e.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                mLastTouchX = (int) (e.getX() + 0.5f);
                mLastTouchY = (int) (e.getY() + 0.5f);
                isMoved = false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (!isMoved) {
                    isMoved = isMoved(e);
                }
            } else if (action == MotionEvent.ACTION_UP) {
                // The up point is also tested, which catches a slop crossing after the last move:
                // with slop 8, down at (100,100) and up at (105,103) give dx 5 and dy 3, so it is
                // a tap.
                if (!isMoved && !isMoved(e)) {
                    hideBehavior();
                }
            }

            // Consuming the down keeps the rest of the gesture coming to this view.
            return true;
        }

        return super.onTouchEvent(e);
    }

    private boolean isMoved(MotionEvent e) {
        int fx = (int) (e.getX() + 0.5f);
        int fy = (int) (e.getY() + 0.5f);

        int dx = Math.abs(fx - mLastTouchX);
        int dy = Math.abs(fy - mLastTouchY);

        // Either axis reaching the slop counts, so with slop 8, dx 8 and dy 0 is a move.
        return dx >= mTouchSlop || dy >= mTouchSlop;
    }

    private void hideBehavior() {
        if (mBehavior != null) {
            // The state change runs on a later turn of the UI thread, after this up event has
            // finished dispatching.
            post(() -> mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
        }
    }
}
