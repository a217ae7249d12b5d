/*
 * Lets an activity hand a touch event to a listener, which returns a boolean.
 */
package com.duowan.bi.tool;

import android.view.MotionEvent;

public interface IActivityTouchListener {
     boolean checkTouchEvent(MotionEvent ev);
}
