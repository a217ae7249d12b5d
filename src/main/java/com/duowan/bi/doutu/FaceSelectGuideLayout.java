/*
 * A step-by-step touch guide over the face-select screen, driven by the mask view that it inflates
 * and listens to. In step 1 it consumes touches unless an ACTION_DOWN lands inside touchRect. That
 * touch shows the second step on the mask and moves touchRect to a full-width band. In steps 2 and
 * 3, touches reach the views below only while the mask reports true through contains. Step 4
 * removes the layout from its parent and hides the optional top mask view.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ScreenUtil;
import com.funbox.lang.utils.TaskExecutor;

public class FaceSelectGuideLayout extends RelativeLayout implements FaceSelectGuideMaskView.StepListener {
    /**
     * In dp, the rectangle spans left 81, top 15, right 151 and bottom 68.
     */
    private Rect touchRect = new Rect(DensityUtil2.dp2px(81), DensityUtil2.dp2px(15), DensityUtil2.dp2px(151), DensityUtil2.dp2px(68));
    FaceSelectGuideMaskView maskView;
    private int step = 1;
    private boolean touchBlocked = false;
    private View topMaskView;

    private Runnable hideRunnable;

    public FaceSelectGuideLayout(Context context) {
        this(context, null);
    }

    public FaceSelectGuideLayout(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }


    public FaceSelectGuideLayout(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        inflate(context, R.layout.face_select_fcuk_layout, this);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        maskView = (FaceSelectGuideMaskView) findViewById(R.id.mask_view);
        maskView.setStepListener(this);
    }


    @Override
    public void contains(boolean value) {
        touchBlocked = value;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TaskExecutor.getMainHandler().removeCallbacks(hideRunnable);
    }

    @Override
    public void onStep(int step) {
        this.step = step;
        // The layout removes itself only if it still has a parent, and the top mask is hidden only
        // in that case.
        if (step == 4){
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
                if (topMaskView != null) {
                    topMaskView.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean contains = false;
        // Only ACTION_DOWN is hit-tested, so in step 1 every other action counts as outside and is
        // consumed.
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            contains = touchRect.contains(x, y);
        }
        if (step == 1) {
            if (contains) {
                int width = DensityUtil2.dp2px(100);
                int height = DensityUtil2.dp2px(35);
                int[] points = new int[]{DensityUtil2.dp2px(15), DensityUtil2.dp2px(17)};
                maskView.showStepTwoAtView(points, width, height);
                // The new area spans the full screen width, from 15dp to 73dp down.
                touchRect.set(0, DensityUtil2.dp2px(15), ScreenUtil.getScreenWidth(), DensityUtil2.dp2px(73));
                return false;
            } else {
                return true;
            }
        } else if (step == 2 || step == 3) {
            // Returning true consumes the touch, so the views below get nothing while touchBlocked
            // is false.
            return !touchBlocked;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Optional view that is hidden when the guide reaches step 4.
     */
    public void setTopMaskLayout(View mTopMaskView) {
        topMaskView = mTopMaskView;
    }
}
