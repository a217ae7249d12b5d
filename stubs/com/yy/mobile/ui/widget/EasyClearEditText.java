// Replacement for the YY mobile clearable edit text (not served), written from its callers.
package com.yy.mobile.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows an icon at its end while it holds text; a tap on the icon goes to the
 * smart icon listener (the default one clears the text).
 */
public class EasyClearEditText extends EditText {
    public interface SmartIconClickListener {
        void onSmartIconClick(EasyClearEditText view);
    }

    private static final SmartIconClickListener CLEAR = view -> view.setText("");

    private Drawable icon;
    private SmartIconClickListener smartIconClickListener;

    public EasyClearEditText(Context context) {
        super(context);
        init();
    }

    public EasyClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EasyClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public static SmartIconClickListener getDefaultSmartIconClickListener() {
        return CLEAR;
    }

    private void init() {
        icon = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateIcon();
            }
        });
        updateIcon();
    }

    public void setSmartIconClickListener(SmartIconClickListener listener) {
        smartIconClickListener = listener;
    }

    private void updateIcon() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable end = length() > 0 ? icon : null;
        if (drawables[2] != end) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], end, drawables[3]);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            int iconZone = end.getBounds().width() + getCompoundDrawablePadding() + (rtl ? getPaddingLeft() : getPaddingRight());
            boolean onIcon = rtl ? x <= iconZone : x >= getWidth() - iconZone;
            if (onIcon) {
                if (smartIconClickListener != null) {
                    smartIconClickListener.onSmartIconClick(this);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
