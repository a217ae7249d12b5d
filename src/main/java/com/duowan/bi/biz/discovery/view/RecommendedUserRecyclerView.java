package com.duowan.bi.biz.discovery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The horizontal list of recommended users. It reports when a finger is on it, so the page around
 * it can stop paging and refreshing meanwhile.
 */
public class RecommendedUserRecyclerView extends RecyclerView {

    public interface ITouchEvent {
        void touch(boolean isTouch);
    }

    private ITouchEvent touchEvent;

    public RecommendedUserRecyclerView(Context context) {
        super(context);
    }

    public RecommendedUserRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEvent(ITouchEvent touchEvent) {
        this.touchEvent = touchEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchEvent != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                touchEvent.touch(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchEvent.touch(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
