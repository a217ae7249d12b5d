/*
 * Draws a three-step tap guide over its parent. Each showStep method computes a target rectangle
 * in this view's own coordinates, picks the icon bitmap and its top-left position, and redraws.
 * onTouchEvent checks each ACTION_DOWN against the current targetRect. On a hit it advances from
 * step one to two, from two to three, or hides the view after three. iconStep, targetRect and
 * maskState are shared by the show methods, onDraw and onTouchEvent. StepListener hears each new
 * step number (4 when finished) and whether each tap hit the target; since iconStep starts at 0,
 * taps do nothing until a show method sets up a first target.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.duowan.bi.R;
import com.duowan.bi.view.DensityUtil2;
import com.dralavo.commonutil.util.LogUtil;

public class FaceSelectGuideMaskView extends FrameLayout {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Top-left corner where onDraw places the current icon, and which of the three icons it is;
     * with iconStep still 0, onDraw adds nothing over the background.
     */
    private int iconX = 0;
    private int iconY = 0;
    private int iconStep = 0;

    private Bitmap stepOneIcon;
    private Bitmap stepTwoIcon;
    private Bitmap stepThreeIcon;

    /**
     * Hit area of the current step, kept in local coordinates so it can be compared directly with
     * MotionEvent.getX/getY.
     */
    private Rect targetRect;
    /**
     * Reused buffer for this view's own screen position, subtracted from screen coordinates to get
     * local ones.
     */
    private int[] screenLocation;

    private int downX;
    private int downY;

    // 2: only the dimmed mask is drawn, 3: the current step icon is drawn
    private int maskState = 3;

    private StepListener stepListener;

    public void setStepListener(StepListener l) {
        stepListener = l;
    }

    public FaceSelectGuideMaskView(Context context) {
        this(context, null);
    }

    public FaceSelectGuideMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceSelectGuideMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DensityUtil2.dip2px(25f);
        targetRect = new Rect();
        screenLocation = new int[2];
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // This translucent background dims everything under the guide in every state; onDraw
        // paints on top of it.
        setBackgroundColor(Color.parseColor("#50000000"));
        setWillNotDraw(false);
    }

    /**
     * Sets targetRect to the target's bounds in this view's coordinates, so step-one taps are
     * tested against it.
     */
    public void showStepOne(int[] locationOnScreen, int w, int h) {
        // Icons are decoded only when first needed, and later steps set the earlier ones to null
        // so only the current step's bitmap stays referenced.
        if (stepOneIcon == null) {
            stepOneIcon = BitmapFactory.decodeResource(getResources(), R.drawable.face_mask_step_one_icon);
        }
        int paddingTop = 0;
        // The icon is centred on the target's middle using the target's screen x, and sits at y 0.
        // Example: target at screen x 100, w 200, icon 60 wide gives 100 + 100 - 30 = 170.
        int paddingLeft = locationOnScreen[0] + (w >> 1) - (stepOneIcon.getWidth() >> 1);
        getLocationOnScreen(screenLocation);
        int targetLeft = locationOnScreen[0] - screenLocation[0];
        int targetTop = locationOnScreen[1] - screenLocation[1];
        // Example: target at screen (100, 300) with w 200 and h 80, in a view at screen (0, 50),
        // gives the rect (100, 250, 300, 330).
        targetRect.set(targetLeft, targetTop, targetLeft + w, targetTop + h);
        setStepIcon(1, paddingLeft, paddingTop, paddingLeft + stepOneIcon.getWidth(), h + paddingTop);
        notifyStep(1);
    }

    public void showStepTwo(int fromX, int fromY, int toX, int toY) {
        // Because this clears stepOneIcon, onDraw must null-check it for step one.
        stepOneIcon = null;
        if (stepTwoIcon == null) {
            stepTwoIcon = BitmapFactory.decodeResource(getResources(), R.drawable.face_mask_step_two_icon);
        }
        getLocationOnScreen(screenLocation);

        int paddingLeft = DensityUtil2.dip2px(15.333f);
        int iconOffset = DensityUtil2.dip2px(35f);
        // The icon's top sits 35dp below the target's top. The target's top is a fixed 383.666dp
        // screen position, moved into local coordinates by subtracting this view's screen y.
        int marginTop = DensityUtil2.dip2px(383.666f) - screenLocation[1] + iconOffset;
        int width = DensityUtil2.dip2px(100);
        int right = paddingLeft + width;
        int t = marginTop + stepTwoIcon.getHeight();
        // The target spans 100dp wide and two icon offsets (about 70dp) tall, so the icon covers
        // its lower half.
        targetRect.set(paddingLeft, DensityUtil2.dip2px(383.666f) - screenLocation[1], right, marginTop + iconOffset);
        // resetMask is followed at once by setStepIcon, which puts maskState back to 3, so the
        // icon is what gets drawn.
        resetMask();
        setStepIcon(2, paddingLeft, marginTop, right, t);

        notifyStep(2);
    }

    public void showStepTwoAtView(int[] locationOnScreen, int w, int h) {
        stepOneIcon = null;
        if (stepTwoIcon == null) {
            stepTwoIcon = BitmapFactory.decodeResource(getResources(), R.drawable.face_mask_step_two_icon);
        }
        getLocationOnScreen(screenLocation);
        int l = locationOnScreen[0] - screenLocation[0];
        int top = locationOnScreen[1] - screenLocation[1];
        // Centres the icon horizontally on the target view, which is given in screen coordinates
        // and shifted into local ones.
        int paddingLeft = l + (w >> 1) - (stepTwoIcon.getWidth() >> 1);
        // the icon is placed right below the target view
        int t = top + h;
        targetRect.set(l, top, l + w, top + h);
        resetMask();
        setStepIcon(2, paddingLeft, t, paddingLeft + w, t + h);

        notifyStep(2);
    }

    public void showStepThree(int fromX, int fromY, int toX, int toY) {
        stepOneIcon = null;
        stepTwoIcon = null;
        if (stepThreeIcon == null) {
            stepThreeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.face_mask_step_three_icon);
        }
        getLocationOnScreen(screenLocation);

        // A fixed 77.33dp square at (15.33dp, 51dp) used directly as local coordinates, with no
        // screen offset subtracted.
        int left = DensityUtil2.dip2px(15.33f);
        int paddingTop = DensityUtil2.dip2px(51);
        int right = left + DensityUtil2.dip2px(77.33f);
        int t = paddingTop + DensityUtil2.dip2px(77.33f);
        targetRect.set(left, paddingTop, right, t);

        resetMask();
        // the icon is placed right below the target area
        setStepIcon(3, left, t, right, t + DensityUtil2.dip2px(77.33f));

        notifyStep(3);
    }

    /**
     * Only l and t set where the bitmap is drawn. Switching maskState to 3 makes onDraw show this
     * step's icon instead of the plain dim rectangle.
     */
    private void setStepIcon(int step, int l, int t, int r, int b) {
        maskState = 3;
        iconX = l;
        iconY = t;
        iconStep = step;
        invalidate();
    }

    /**
     * Makes onDraw paint only an extra dim layer, until the next setStepIcon call.
     */
    public void resetMask() {
        maskState = 2;
        invalidate();
    }

    private void notifyStep(int step) {
        if (stepListener != null) {
            stepListener.onStep(step);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // maskState 2 wins over any iconStep. Steps two and three draw without a null check
        // because their show methods decode the bitmap before setting iconStep.
        if (maskState == 2) {
            dimPaint.setStyle(Paint.Style.FILL);
            dimPaint.setColor(Color.parseColor("#50000000"));
            canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        } else if (iconStep == 1) {
            if (stepOneIcon != null)
                canvas.drawBitmap(stepOneIcon, iconX, iconY, maskPaint);
        } else if (iconStep == 2) {
            canvas.drawBitmap(stepTwoIcon, iconX, iconY, maskPaint);
        } else if (iconStep == 3) {
            canvas.drawBitmap(stepThreeIcon, iconX, iconY, maskPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // only a hit on the step one target consumes the event here
        boolean touch = false;
        int action = event.getAction();
        // Only the press is examined, so a tap counts as soon as the finger goes down; moves and
        // lifts go straight to the superclass.
        if (action == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();
            LogUtil.debug("whs", "mDownX = " + downX + ", mDownY = " + downY);
            LogUtil.debug("whs", "contains = " + targetRect.contains(downX, downY));
            if (iconStep == 1) {
                if (targetRect.contains(downX, downY)) {
                    // A hit on step one moves to step two and, being the only case that sets
                    // touch, consumes the event.
                    showStepTwo(0, 0, 0, 0);
                    touch = true;
                    if (stepListener != null)
                        stepListener.contains(touch);
                } else {
                    if (stepListener != null)
                        stepListener.contains(false);
                }
            } else if (iconStep == 2) {
                if (targetRect.contains(downX, downY)) {
                    // On a step-two hit touch stays false, so the return value comes from
                    // super.onTouchEvent.
                    showStepThree(0, 0, 0, 0);
                    if (stepListener != null)
                        stepListener.contains(true);
                } else {
                    if (stepListener != null)
                        stepListener.contains(false);
                }
            } else if (iconStep == 3) {
                // Finishing the guide hides the view and reports step 4. iconStep stays 3, so a
                // view made visible again would still expect the step-three target.
                if (targetRect.contains(downX, downY)) {
                    resetMask();
                    setVisibility(GONE);
                    notifyStep(4);
                    if (stepListener != null)
                        stepListener.contains(true);
                } else {
                    if (stepListener != null)
                        stepListener.contains(false);
                }
            }
        }
        return (touch || super.onTouchEvent(event));
    }

    /**
     * onStep gets 1–3 as each step is shown and 4 when the guide ends; contains reports whether
     * each press hit the current target.
     */
    public interface StepListener {
        void onStep(int currStep);

        void contains(boolean bln);
    }

}
