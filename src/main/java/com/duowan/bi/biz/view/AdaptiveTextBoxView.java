package com.duowan.bi.biz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.duowan.bi.doutu.bean.DouTuTextBean;
import com.duowan.bi.doutu.bean.DouTuTxt;

/**
 * The preview of a text box being styled: the text wrapped in its box, in its text colour on its
 * background colour. The host sets the box (it grows with the lines typed) and the text; touching
 * the preview tells the host (to put the keyboard or colour panel away).
 */
public class AdaptiveTextBoxView extends View {

    public interface OnOperateListener {
        void onOperate();
    }

    private DouTuTextBean textBean;
    private int textColor = 0xFFFFFFFF;
    private int bgColor = 0;
    private OnOperateListener operateListener;

    public AdaptiveTextBoxView(Context context) {
        this(context, null);
    }

    public AdaptiveTextBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a text in a box (view pixels) with its colours.
     */
    public void setContent(String text, int left, int top, int right, int bottom, int textColor, int bgColor) {
        this.textColor = textColor;
        this.bgColor = bgColor;
        textBean = new DouTuTextBean(getResources(), text, left, top, right, bottom, textColor, bgColor);
        invalidate();
    }

    /** The text box being edited, null until setContent. */
    public DouTuTxt getCurrEditDoutuTxt() {
        return textBean;
    }

    public void setBoxRect(int left, int top, int right, int bottom) {
        if (textBean != null) {
            textBean.setBox(left, top, right, bottom);
        }
    }

    /** Draws the box again after its text or box changed. */
    public void refreshText() {
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        if (textBean != null) {
            textBean.setTextColor(color);
        }
        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
        if (textBean != null) {
            textBean.setBgColor(color);
        }
        invalidate();
    }

    public void setOperateListener(OnOperateListener listener) {
        this.operateListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textBean != null) {
            textBean.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (operateListener != null) {
                operateListener.onOperate();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
