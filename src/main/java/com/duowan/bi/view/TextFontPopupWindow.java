/*
 * Popup tab bar for choosing an EditText's text colors. The hide tab returns the user to the soft
 * keyboard, and the foreground and background tabs hide the keyboard and show the matching
 * ColorPickerView in a container. mode records the state, -1 for keyboard, 0 for foreground picker
 * and 1 for background picker, and setMode keeps tab activation and picker visibility in step with
 * it. Picked colors go to an OnColorChangedListener together with the edited field.
 * KeyboardLayoutListener shares the package-visible fields to position the popup and to reopen the
 * container at the remembered keyboardHeight.
 */
package com.duowan.bi.view;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

public class TextFontPopupWindow extends PopupWindow implements View.OnClickListener,
        ColorPickerView.OnColorSelectedListener {
    private ViewGroup container;
    private TextView hideTab;
    private TextView foregroundTab;
    private TextView backgroundTab;
    private int mode;

    private ColorPickerView foregroundPicker;
    private ColorPickerView backgroundPicker;

    EditText editText;
    ViewGroup anchorView;
    Activity activity;
    private OnColorChangedListener colorListener;

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already active does nothing, because of the isActivated checks.
        if (v == hideTab && !hideTab.isActivated()) {
            setMode(-1);
            // Mode is set to -1 before dismissing, so KeyboardLayoutListener treats the popup as
            // keyboard mode and shows it above the keyboard again once the field has focus.
            dismiss();
            // After 100 ms the field is tapped at (0,0) to focus it, and then the cursor is moved
            // to the end of the text.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    simulateTouch(editText, 0, 0);

                    editText.requestLayout();
                    editText.setSelection(editText.getText().length());
                }
            }, 100);

        } else if (v == foregroundTab && !foregroundTab.isActivated()) {
            // The keyboard is up only in mode -1. The BACK key is sent from a background thread
            // because Instrumentation.sendKeyDownUpSync cannot run on the main thread.
            if (getMode() == -1) {
                // send BACK to hide the soft keyboard
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Instrumentation inst = new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
            // The mode is set before the keyboard finishes hiding, so restorePopup sees 0 and
            // reopens the popup with the picker instead of dismissing it.
            setMode(0);
            editText.clearFocus();

        } else if (v == backgroundTab && !backgroundTab.isActivated()) {
            if (getMode() == -1) {
                // send BACK to hide the soft keyboard
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Instrumentation inst = new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
            setMode(1);
            editText.clearFocus();
        }
    }

    @Override
    public void onColorSelected(ColorPickerView target, int color) {
        if (colorListener != null) {
            if (target == foregroundPicker) {
                colorListener.onForegroundColorChanged(editText, color);
            } else if (target == backgroundPicker) {
                colorListener.onBackgroundColorChanged(editText, color);
            }
        }
    }

    /**
     * Mode -1 hides the whole container, pickers included. Any value other than -1, 0 or 1 only
     * stores the mode and changes nothing on screen.
     */
    final void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case -1: {
                hideTab.setActivated(true);
                foregroundTab.setActivated(false);
                backgroundTab.setActivated(false);
                setContainerVisibility(View.GONE);

            }
            break;

            case 0: {
                hideTab.setActivated(false);
                foregroundTab.setActivated(true);
                backgroundTab.setActivated(false);
                setContainerVisibility(View.VISIBLE);

                foregroundPicker.setVisibility(View.VISIBLE);
                backgroundPicker.setVisibility(View.GONE);
            }
            break;

            case 1: {
                hideTab.setActivated(false);
                foregroundTab.setActivated(false);
                backgroundTab.setActivated(true);
                setContainerVisibility(View.VISIBLE);

                foregroundPicker.setVisibility(View.GONE);
                backgroundPicker.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    public void setContainerVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    public int getDefaultHeight() {
        // The tab bar is 45 dp tall, which is 135 px at density 3.
        return (int) (activity.getResources().getDisplayMetrics().density * 45.f);
    }

    public void setContainerHeight(int h) {
        // Assumes the container already has layout params, which it has once it is attached to a
        // parent.
        container.getLayoutParams().height = h;
        container.requestLayout();
    }

    public int getMode() {
        return mode;
    }

    // dispatches a synthetic tap (down, then up) to the view
    private void simulateTouch(View v, float x, float y) {
        long time = SystemClock.uptimeMillis();
        final MotionEvent ev1 = MotionEvent.obtain(time, time,
                MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event is timestamped 1000 ms after the down. Both events go straight to
        // onTouchEvent and are recycled afterwards, because obtain takes them from a pool.
        final MotionEvent ev2 = MotionEvent.obtain(time + 1000, time + 1000,
                MotionEvent.ACTION_UP, x, y, 0);

        v.onTouchEvent(ev1);
        v.onTouchEvent(ev2);

        ev1.recycle();
        ev2.recycle();
    }

    public interface OnColorChangedListener {
        void onForegroundColorChanged(EditText target, int color);

        void onBackgroundColorChanged(EditText target, int color);
    }

    /**
     * Written by KeyboardLayoutListener: whether the keyboard was last seen as shown, and its
     * height in pixels.
     */
    boolean keyboardShowing;
    int keyboardHeight;
    /**
     * Must be set before KeyboardLayoutListener runs, because its keyboard test compares against
     * this value.
     */
    int screenHeight;
}
