/*
 * Shows a focus ring where the user taps the camera preview and asks the recorder to focus and
 * meter there, then watches the accelerometer so that a shake cancels that focus. onTouchFocus
 * first registers the sensor listener, and the result decides the third flag passed to
 * focusAndMetering before the ring is moved. The listener compares each throttled reading with the
 * previous one; once any axis changes by more than the threshold, it cancels focus, unregisters
 * itself and clears its baseline. sensorActive and the last readings are shared by the tap path
 * and the listener, and onPause unregisters the listener.
 */
package com.bi.minivideo.main.camera.record.component.focus;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bi.baseui.animatorview.CameraFocusAnimatorView;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.RecordComponent;
import com.yy.mobile.config.BasicConfig;

import tv.athena.klog.api.KLog;

public class FocusComponent extends RecordComponent {

    private static final String TAG = "FocusComponent";

    /**
     * Created in initView and null until then, so a tap with focusEnable set must not arrive
     * before initView has run.
     */
    public CameraFocusAnimatorView focusView;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Delivery rate requested from the sensor manager; the listener throttles further using
     * SHAKE_TIME_FRAME.
     */
    private static final int SAMPLING = SensorManager.SENSOR_DELAY_NORMAL;
    /**
     * Milliseconds: a reading that arrives less than this long after the last handled one is
     * dropped.
     */
    private static final int SHAKE_TIME_FRAME = 500;
    /**
     * True while a tap's focus is pending and the listener is registered; set from
     * registerSensor's result and cleared when a shake cancels focus.
     */
    private boolean sensorActive = false;
    /**
     * Previous accelerometer reading. All three at zero means there is no baseline yet, so the
     * next reading is only stored.
     */
    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;
    /**
     * Static, so this threshold and the throttle clock below are shared by every instance of the
     * class; the units are those of the accelerometer values.
     */
    private static float shakeThreshold = 1.5f;
    private static long lastShakeTime = 0;

    // Cancels the pending focus once the device moves more than the threshold on any axis
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Throttle example: with the 500 ms window, readings at 0, 200 and 600 ms are handled
            // only at 0 and 600.
            if (!sensorActive || System.currentTimeMillis() - lastShakeTime < SHAKE_TIME_FRAME) {
                return;
            }
            lastShakeTime = System.currentTimeMillis();
            final float[] values = event.values;
            float x = values[0];
            float y = values[1];
            float z = values[2];
            // Example: a baseline of (0.2, 9.7, 0.5) followed by (2.0, 9.6, 0.4) gives an x change
            // of 1.8, which is above 1.5, so focus is cancelled; a change of exactly 1.5 keeps
            // focus and only moves the baseline.
            if (lastX != 0 || lastY != 0 || lastZ != 0) {
                KLog.info(TAG, "x=" + x + "/" + lastX + "=" + Math.abs(x - lastX) + " y=" + y + "/" + lastY + "=" + Math.abs(y - lastY) + " z=" + z + "/" + lastZ + "=" + Math.abs(z - lastZ));
                if (Math.abs(x - lastX) > shakeThreshold || Math.abs(y - lastY) > shakeThreshold || Math.abs(z - lastZ) > shakeThreshold) {
                    KLog.info(TAG, "cancelFocusAndMetering");
                    if (recordPresenter != null && recordPresenter.getVideoRecord() != null) {
                        recordPresenter.getVideoRecord().cancelFocusAndMetering();
                    }
                    // Stops further events and clears the baseline, so the next tap starts again
                    // from a fresh first reading.
                    unregisterSensor();
                    lastX = 0;
                    lastY = 0;
                    lastZ = 0;
                    sensorActive = false;
                } else {
                    // Small moves replace the baseline, so slow drift spread over many readings
                    // never adds up to a cancel.
                    lastX = x;
                    lastY = y;
                    lastZ = z;
                }
            } else {
                lastX = x;
                lastY = y;
                lastZ = z;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Returns true only when an accelerometer exists and the listener was registered. The first
     * sensor manager lookup needs activity to be set.
     */
    private boolean registerSensor() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            KLog.info(TAG, "sensor:TYPE_ACCELEROMETER not support");
            return false;
        }

        // A focus from an earlier tap is still being watched, so it is cancelled and the baseline
        // reset before the new one is watched. getVideoRecord is used here without a null check,
        // which relies on the check already made in onTouchFocus.
        if (sensorActive) {
            recordPresenter.getVideoRecord().cancelFocusAndMetering();
            unregisterSensor();
            sensorActive = false;
            lastX = 0;
            lastY = 0;
            lastZ = 0;
        }

        if (sensorManager.registerListener(sensorListener, accelerometer, SAMPLING)) {
            KLog.info(TAG, "sensor add success");
            return true;
        } else {
            KLog.info(TAG, "sensor add fail");
            return false;
        }
    }
    private void unregisterSensor() {
        if (sensorManager != null) {
            KLog.info(TAG, "sensor remove");
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sensor events while paused; onResume does not register again, and only a new tap
        // does.
        unregisterSensor();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // The ring is built in code, given the focus id and the dimension size, added to the root
        // view and hidden until a tap positions it; updateFocusPosition later casts that root to
        // ConstraintLayout.
        focusView = new CameraFocusAnimatorView(activity);
        focusView.setId(R.id.record_focus);
        int focusViewSize = BasicConfig.getInstance().getAppContext().getResources().getDimensionPixelSize(R.dimen.forcus_component_size);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(focusViewSize, focusViewSize);
        focusView.setLayoutParams(layoutParams);
        recordModel.rootView.addView(focusView);
        focusView.setVisibility(View.GONE);
    }

    /**
     * Always returns false, so the touch is not reported as consumed, and does nothing without a
     * video record.
     */
    public boolean onTouchFocus(MotionEvent event) {
        if (recordPresenter.getVideoRecord() != null) {
            float x = event.getX();
            float y = event.getY();
            KLog.info(TAG, "focusAndMetering");
            // Registration comes first so its result can feed the third argument, which is true
            // when shake watching could not start.
            sensorActive = registerSensor();
            recordPresenter.getVideoRecord().focusAndMetering(x, y, !sensorActive);
            // focusEnable gates only the ring; the recorder is asked to focus either way.
            if (recordModel.focusEnable) {
                updateFocusPosition(x, y);
            }
        }
        return false;
    }

    /**
     * Centers the ring on the touch point using the ring's configured size. For example, a
     * 100 px ring tapped at (300.7, 500.2) gets top 450 and left 250.
     */
    private void updateFocusPosition(float x, float y) {
        ConstraintSet set = new ConstraintSet();
        int tFocusX = (int) Math.floor(x);
        int tFocusY = (int) Math.floor(y);
        int top = tFocusY - focusView.getLayoutParams().height / 2;
        int left = tFocusX - focusView.getLayoutParams().width / 2;
        set.connect(focusView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, top);
        set.connect(focusView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, left);
        // The new set starts empty, so the ring's size is set again here from the same dimension
        // used in initView.
        int focusViewSize = BasicConfig.getInstance().getAppContext().getResources().getDimensionPixelSize(R.dimen.forcus_component_size);
        set.constrainHeight(focusView.getId(), focusViewSize);
        set.constrainWidth(focusView.getId(), focusViewSize);
        set.applyTo((ConstraintLayout) recordModel.rootView);
        // Plays the ring animation only after the constraints have placed it at the new position.
        focusView.startAnimation();
    }

    @Override
    public String getComponentName() {
        return "FocusComponent";
    }
}
