/*
 * Horizontal scroll view that sorts its scrolling into three states, dragging, moving after
 * release, and stopped, and reports each change to a single listener. A move event marks a drag
 * and cancels any pending check. Releasing the finger posts scrollChecker to the handler supplied
 * through setHandler, and the checker samples getScrollX() every interval milliseconds until two
 * samples match. The handler must be set before touches arrive, or no state is ever tracked.
 */
package com.duowan.bi.discover.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.dralavo.commonutil.util.LogUtil;

public class NewsHorizontalScrollView extends HorizontalScrollView {
    enum ScrollType {
        IDLE,
        TOUCH_SCROLL,
        FLING,
    }

    private OnScrollTypeChangedListener listener;
    private int lastScrollX = 0;
    private NewsHorizontalScrollView.ScrollType scrollType = NewsHorizontalScrollView.ScrollType.IDLE;
    private int interval = 50;
    private Handler handler;
    /**
     * Each run compares the current offset with the previous sample. Example: lastScrollX 0 and
     * scrollX 450 at release gives FLING and stores 450. A later run at 520 gives FLING again. A
     * run that still sees 520 gives IDLE and ends the polling.
     */
    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == lastScrollX) {
                LogUtil.log((Object) "停止滚动");
                scrollType = NewsHorizontalScrollView.ScrollType.IDLE;
                if (listener != null) listener.onScrollChanged(scrollType);
                handler.removeCallbacks(this);
            } else {
                LogUtil.log((Object) "Fling。。。。。");
                scrollType = NewsHorizontalScrollView.ScrollType.FLING;
                if (listener != null) listener.onScrollChanged(scrollType);
                lastScrollX = getScrollX();
                handler.postDelayed(this, interval);
            }
        }
    };

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public NewsHorizontalScrollView(Context context) {
        this(context, null);
    }

    public NewsHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.dispatchTouchEvent(ev);
    }

    public NewsHorizontalScrollView.ScrollType getScrollType() {
        return scrollType;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            // The drag state is only recorded when a handler and a listener are both present.
            // Cancelling the checker stops an earlier fling poll from reporting over the new drag.
            case MotionEvent.ACTION_MOVE:
                if (handler != null) {
                    if (listener != null) {
                        scrollType = NewsHorizontalScrollView.ScrollType.TOUCH_SCROLL;
                        listener.onScrollChanged(scrollType);
                        handler.removeCallbacks(scrollChecker);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The checker is posted to the handler as a queued message instead of being run
                // inside this touch event.
                if (handler != null) {
                    handler.post(scrollChecker);
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    public void setOnScrollTypeChangeListener(NewsHorizontalScrollView.OnScrollTypeChangedListener listener) {
        this.listener = listener;
    }

    public interface OnScrollTypeChangedListener {
        void onScrollChanged(NewsHorizontalScrollView.ScrollType scrollType);
    }
}
