/*
 * Turns raw touches on a media cover into item gestures. A GestureDetector sees every event and
 * calls back into the inner listener, which uses the view of the latest touch. A single tap posts
 * a delayed performClick on that view and, once confirmed, forwards a click to the adapter. A
 * double tap that the callback accepts replays the favor icon animation, and a long press stops
 * the RecyclerView from intercepting. Every ACTION_UP reports a long-press end to the callback.
 */
package com.duowan.bi.biz.comment.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.duowan.bi.R;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.biz.comment.listener.ICallBack;
import com.dralavo.commonutil.util.LogUtil;

public class ResourceTouchListener implements View.OnTouchListener {
    private GestureDetector gestureDetector;

    private RecyclerView recyclerView;
    private CommentMediaItem item;
    private ICallBack callBack;
    /**
     * Set at the start of each onTouch before the detector runs, so gesture methods always see the
     * view being touched.
     */
    private View touchedView;

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        Runnable clickRunnable = new Runnable() {
            @Override
            public void run() {
                if (touchedView != null) {
                    touchedView.performClick();
                }
            }
        };

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogUtil.debug("onSingleTapUp");
            // Lets the list scroll again in case a long press had blocked it.
            recyclerView.requestDisallowInterceptTouchEvent(false);
            // 延迟触发点击
            touchedView.removeCallbacks(clickRunnable);
            touchedView.postDelayed(clickRunnable, 250);

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LogUtil.debug("onSingleTapConfirmed");
            // The cast requires the list's adapter to be a ResourceAdapter.
            ResourceAdapter adapter = (ResourceAdapter) recyclerView.getAdapter();
            adapter.onClick(touchedView);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LogUtil.debug("onDoubleTap");

            if (callBack != null) {

                // Only a true return triggers the visual feedback. A count of 1 shows the
                // activated icon; anything else shows the inactive one.
                if (callBack.onDoubleClick(touchedView, item)) {
                    try {
                        ResourceAdapter adapter = (ResourceAdapter) recyclerView.getAdapter();
                        int index = adapter.getData().indexOf(item);
                        ImageView favor = (ImageView) adapter.getViewByPosition(index + adapter.getHeaderLayoutCount(), R.id.favor_iv);
                        adapter.applyFavorState(favor, item.getCount() == 1 ? 1 : 2, true);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            LogUtil.debug("onLongPress");
            // Keeps the list from taking the gesture as a scroll while a long press is held.
            recyclerView.requestDisallowInterceptTouchEvent(true);
            if (callBack != null) {
                callBack.onLongPressed(touchedView, item);
            }
        }
    }

    public ResourceTouchListener(RecyclerView recyclerView, CommentMediaItem item, ICallBack callBack) {
        this.item = item;
        this.recyclerView = recyclerView;
        this.callBack = callBack;
        gestureDetector = new GestureDetector(this.recyclerView.getContext(), new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.touchedView = v;
        int action = event.getAction();
        // The detector sees every event, including UP and CANCEL, before this method handles them.
        boolean consumed = gestureDetector.onTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_UP:
                if (callBack != null) {
                    // Sent on every release, not only after a long press, so the callback must
                    // tolerate it without a prior onLongPressed.
                    callBack.onLongPressedCancel(touchedView, item);
                }
                recyclerView.requestDisallowInterceptTouchEvent(false);
                // UP is always consumed, whatever the detector returned.
                return true;
            case MotionEvent.ACTION_CANCEL:
                recyclerView.requestDisallowInterceptTouchEvent(false);
                break;
        }
        return consumed;
    }

}
