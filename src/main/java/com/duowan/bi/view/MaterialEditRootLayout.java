/*
 * A RelativeLayout that reports every ACTION_UP passing through it to an optional callback, before
 * the normal dispatch to its children. The event is never consumed or changed, so touch handling
 * inside the layout works as usual.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dralavo.commonutil.util.LogUtil;

/**
 * 这是一个可被观察的RelativeLayout
 */
public class MaterialEditRootLayout extends RelativeLayout {

    //触摸回调
    public interface ObservableCallback {
        /**
         * Called once for each ACTION_UP that reaches this layout, before its children receive it.
         */
        void dispatchTouchUpEvent();
    }

    private ObservableCallback observableCallback;

    public void setObservableCallback(ObservableCallback observableCallback) {
        this.observableCallback = observableCallback;
    }


    public MaterialEditRootLayout(Context context) {
        this(context, null);
    }

    public MaterialEditRootLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialEditRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The action is compared as a whole, so secondary-pointer ups, which carry index bits, and
        // ACTION_CANCEL do not trigger the callback.
        if(ev.getAction() == ev.ACTION_UP) {
            LogUtil.log("MotionEvent.ACTION_UP");

            if(observableCallback != null) {
                observableCallback.dispatchTouchUpEvent();
            }
        }

        // super is always called, so children still get every event and the dispatch result is
        // unchanged.
        return super.dispatchTouchEvent(ev);
    }
}
