/*
 * A pull-to-load list that uses an FWPLAFooter as its footer and can lock scrolling. While
 * scrolling is disabled, move events are swallowed. The first event that is not a move turns
 * scrolling back on and fires the long-press release callback.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.duowan.plalistview.XListView;
import com.duowan.plalistview.XListViewFooterBase;
import com.dralavo.commonutil.util.Method;

public class FWMaterialPLAListView extends XListView {
    private XListViewFooterBase footerView;
    private boolean scrollEnabled = true;
    private Method.Func<Void> longPressReleaseCallback;

    public FWMaterialPLAListView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        initFooter();
    }

    public FWMaterialPLAListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter();
    }

    public FWMaterialPLAListView(Context context) {
        super(context);
        initFooter();
    }

    private void initFooter() {
        footerView = new FWPLAFooter(getContext());
        setFooterView(footerView);
    }

    /**
     * For example, after setEnableScroll(false), every ACTION_MOVE returns true without reaching
     * the list. A following ACTION_UP re-enables scrolling, invokes the callback and is then
     * passed on as normal.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE && scrollEnabled == false) {
            return true;
        }
        if (!scrollEnabled) {
            scrollEnabled = true;
            if (longPressReleaseCallback != null) {
                longPressReleaseCallback.invoke();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getCurrScrollY() {
        return computeVerticalScrollOffset();
    }

    /**
     * Removes the footer's click listener and puts the footer into state 3. It does nothing before
     * the footer exists.
     */
    public void setFooterEndState() {
        if (footerView != null) {
            footerView.setOnClickListener(null);
            footerView.setState(3);
        }
    }

    public void setEnableScroll(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setLongPressReleaseListener(Method.Func<Void> callback) {
        longPressReleaseCallback = callback;
    }

    /**
     * Clears the inherited pullLoading flag after changing the setting, so toggling it also drops
     * any load in progress.
     */
    @Override
    public void setPullLoadEnable(boolean enable) {
        super.setPullLoadEnable(enable);
        pullLoading = false;
    }
}
