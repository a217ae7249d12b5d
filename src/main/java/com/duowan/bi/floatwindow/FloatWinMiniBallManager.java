/*
 * One shared enum instance owns the ball's view, its window layout params and an attached flag.
 * showMiniBall builds the view on first use and adds it to the WindowManager, and hideMiniBall
 * removes it. BallTouchListener reads and moves the same params while the ball is attached. After
 * a drag, the snapped position is saved in PrefUtil, and the next createBall starts from it.
 */
package com.duowan.bi.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralavo.commonutil.util.PrefUtil;

/**
 * The mini ball: a small round button drawn over other apps (QQ, WeChat) while the float window
 * service sees them in front. Clicking it opens the float window panel (NewFloatWindowActivity)
 * for the app it floats over; a long press offers to close the float window
 * (FloatWinCloseTipsActivity). The ball can be dragged; let go, it sticks to the nearer side of
 * the screen, and it comes back where it was left. Without the permission to draw over other apps
 * nothing is shown.
 */
public enum FloatWinMiniBallManager {
    /**
     * The single instance, so at most one ball exists per process.
     */
    instance;

    /**
     * These keys store the position after a drag; createBall reads them back.
     */
    private static final String PREF_BALL_X = "pref_key_fw_mini_ball_x";
    private static final String PREF_BALL_Y = "pref_key_fw_mini_ball_y";
    /**
     * The ball's side in dp, turned into pixels by dp().
     */
    private static final int BALL_SIZE_DP = 48;

    /**
     * Built once and reused, so the params keep the last position across hide and show.
     */
    private TextView ballView;
    private WindowManager.LayoutParams ballParams;
    /**
     * True only between a successful addView and the next hide; it guards add, remove and update.
     */
    private boolean attached;
    /** The app the ball floats over: FloatWindowManager.APP_WX, APP_QQ or APP_OTHER. */
    private int appType;

    /**
     * Shows the ball (or keeps it) over the app of the given type. While the float window panel
     * is open, the ball stays hidden.
     */
    public void showMiniBall(Context context, int type) {
        // Stored even on the early returns below, so a later click opens the panel for the latest
        // app.
        appType = type;
        if (NewFloatWindowActivity.isPanelShowing()) {
            hideMiniBall(context);
            return;
        }
        // Adding a view that is already added would throw, so a repeated show does nothing.
        if (attached) {
            return;
        }
        // The ball is bound to the application context, not to the caller's activity.
        Context appContext = context.getApplicationContext();
        // From Android M on, drawing over other apps needs the user's grant; older versions are
        // not checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(appContext)) {
            return;
        }
        if (ballView == null) {
            createBall(appContext);
        }
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        try {
            // If this throws, attached stays false and the next show tries again.
            windowManager.addView(ballView, ballParams);
            attached = true;
        } catch (Exception e) {
            // Refused by the system (permission withdrawn meanwhile); try again on the next check.
            e.printStackTrace();
        }
    }

    public void hideMiniBall(Context context) {
        if (!attached || ballView == null) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            // attached is reset below even if removal fails, so the next show adds the view
            // afresh.
            windowManager.removeViewImmediate(ballView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        attached = false;
    }

    private int dp(Context context, float value) {
        // The result is truncated; for example, 48 dp at density 3 gives 144 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private void createBall(final Context context) {
        final int size = dp(context, BALL_SIZE_DP);
        ballView = new TextView(context);
        ballView.setText("斗图");
        ballView.setTextColor(Color.parseColor("#333333"));
        ballView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        ballView.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor("#E6FFD24D"));
        background.setStroke(dp(context, 2), Color.WHITE);
        ballView.setBackground(background);

        int type;
        // Android O and later accept only TYPE_APPLICATION_OVERLAY for such windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so keys and the keyboard stay with the app below; with no limits, the
        // ball can be dragged partly off screen.
        ballParams = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // With top-start gravity, x and y are offsets from the top-left corner, which stickToSide
        // relies on.
        ballParams.gravity = Gravity.TOP | Gravity.START;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // The default is the right edge, a third of the way down; for example, 1080×1920 with size
        // 144 gives x=936 and y=640.
        ballParams.x = PrefUtil.getInt(PREF_BALL_X, screenWidth - size);
        ballParams.y = PrefUtil.getInt(PREF_BALL_Y, screenHeight / 3);

        ballView.setOnTouchListener(new BallTouchListener(context, size));
    }

    /**
     * Tells a click (opens the panel), a long press (close tips) and a drag (moves the ball)
     * apart.
     */
    private class BallTouchListener implements View.OnTouchListener {
        private final Context context;
        private final int size;
        private final int touchSlop;
        private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
        /**
         * These hold the pointer's raw position and the ball's position at touch down; a drag adds
         * the pointer's movement to the latter.
         */
        private float downRawX;
        private float downRawY;
        private int downX;
        private int downY;
        private boolean dragging;
        private boolean longPressed;
        /**
         * This runs only if the finger stays down until the timeout; longPressed then stops the
         * release from counting as a click or starting a drag.
         */
        private final Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                longPressed = true;
                FloatWinCloseTipsActivity.start(context);
            }
        };

        BallTouchListener(Context context, int size) {
            this.context = context;
            this.size = size;
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = ballParams.x;
                    downY = ballParams.y;
                    dragging = false;
                    longPressed = false;
                    // The long press is cancelled by a drag, a release or a cancel.
                    v.postDelayed(longPressRunnable, longPressTimeout);
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // Movement beyond the touch slop turns the touch into a drag, unless a long
                    // press has already fired.
                    if (!dragging && !longPressed && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                        dragging = true;
                        v.removeCallbacks(longPressRunnable);
                    }
                    if (dragging) {
                        // For example, down at x=936 and a finger move of -300 put the ball at
                        // 636.
                        ballParams.x = downX + (int) dx;
                        ballParams.y = downY + (int) dy;
                        updateBall();
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    v.removeCallbacks(longPressRunnable);
                    if (dragging) {
                        stickToSide();
                    } else if (!longPressed) {
                        NewFloatWindowActivity.start(context, appType);
                        // The ball hides at once; the panel's onResume hides it as well.
                        hideMiniBall(context);
                    }
                    return true;
                // A cancelled touch never counts as a click, but a drag in progress still snaps.
                case MotionEvent.ACTION_CANCEL:
                    v.removeCallbacks(longPressRunnable);
                    if (dragging) {
                        stickToSide();
                    }
                    return true;
                default:
                    // Other actions, such as a second pointer, are not handled.
                    return false;
            }
        }

        private void stickToSide() {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            // The ball's centre picks the side; with width 1080 and size 144, x=400 (centre 472)
            // snaps to 0, and x=500 (centre 572) snaps to 936.
            ballParams.x = ballParams.x + size / 2 < screenWidth / 2 ? 0 : screenWidth - size;
            // y is clamped to between 0 and the screen height minus the ball size.
            ballParams.y = Math.max(0, Math.min(ballParams.y, screenHeight - size));
            updateBall();
            // The snapped position is saved, not the raw drag point.
            PrefUtil.putInt(PREF_BALL_X, ballParams.x);
            PrefUtil.putInt(PREF_BALL_Y, ballParams.y);
        }

        private void updateBall() {
            // While detached, only the params change; the next addView uses them.
            if (!attached) {
                return;
            }
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            try {
                windowManager.updateViewLayout(ballView, ballParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
