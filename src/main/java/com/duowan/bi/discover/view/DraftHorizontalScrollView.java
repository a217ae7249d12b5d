/*
 * Horizontal scroll view that tells one registered listener whether the user is dragging, the
 * content is still moving after release, or scrolling has stopped. Touch moves mark a drag and
 * cancel any pending check. Lifting the finger posts scrollChecker on the handler given to
 * setHandler, and the checker polls the scroll offset every interval milliseconds until the offset
 * stops changing. Nothing is tracked until setHandler has been called, and drag reports also need
 * a listener.
 */
package com.duowan.bi.discover.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.dralavo.commonutil.util.LogUtil;

public class DraftHorizontalScrollView extends HorizontalScrollView {
    enum ScrollType {
        IDLE,
        TOUCH_SCROLL,
        FLING,
    }

    private OnScrollTypeChangedListener listener;
    private int lastScrollX = 0;
    private ScrollType scrollType = ScrollType.IDLE;
    private int interval = 50;
    private Handler handler;
    /**
     * Polls by comparing the current offset with the one stored on the previous run. Example:
     * released at scrollX 300 with lastScrollX 120, it reports FLING, stores 300 and runs again 50
     * ms later. If scrollX is still 300 then, it reports IDLE and stops rescheduling.
     */
    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == lastScrollX) {
                LogUtil.log((Object) "停止滚动");
                scrollType = ScrollType.IDLE;
                if (listener != null) listener.onScrollChanged(scrollType);
                handler.removeCallbacks(this);
            } else {
                LogUtil.log((Object) "Fling。。。。。");
                scrollType = ScrollType.FLING;
                if (listener != null) listener.onScrollChanged(scrollType);
                lastScrollX = getScrollX();
                handler.postDelayed(this, interval);
            }
        }
    };

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public DraftHorizontalScrollView(Context context) {
        this(context, null);
    }

    public DraftHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.dispatchTouchEvent(ev);
    }

    public ScrollType getScrollType() {
        return scrollType;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // TOUCH_SCROLL is set and reported only when both a handler and a listener exist.
                // Removing the checker keeps a pending fling poll from overriding the drag state.
                if (handler != null) {
                    if (listener != null) {
                        scrollType = ScrollType.TOUCH_SCROLL;
                        listener.onScrollChanged(scrollType);
                        handler.removeCallbacks(scrollChecker);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (handler != null) {
                    handler.post(scrollChecker);
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    public void setOnScrollTypeChangeListener(OnScrollTypeChangedListener listener) {
        this.listener = listener;
    }

    public interface OnScrollTypeChangedListener {
        void onScrollChanged(ScrollType scrollType);
    }
}
