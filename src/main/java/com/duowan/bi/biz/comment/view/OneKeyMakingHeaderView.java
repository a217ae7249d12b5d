/*
 * A header with a keyword input and a make button. Typing enables the button only while the field
 * holds text, and a tap hands the button and the field to the registered listener. startAnimation
 * swaps in a looping frame animation; resetButton stops it and restores the normal button image.
 * Detaching the view from its window always calls resetButton.
 */
package com.duowan.bi.biz.comment.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.duowan.bi.R;

public class OneKeyMakingHeaderView extends LinearLayout {
    private ImageView makeButton;
    private View dividerView;
    private EditText inputEditText;
    private OnMakeBtnClickListener clickListener;
    /**
     * Cached after the first startAnimation call. Null means the button is showing its static
     * selector image.
     */
    private AnimationDrawable animDrawable;


    public interface OnMakeBtnClickListener {
        void onMakeBtnClick(View view, EditText etInput);
    }

    public OneKeyMakingHeaderView(Context context) {
        super(context);
        initView(context, null);
    }

    public OneKeyMakingHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public OneKeyMakingHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * The first call sets the animation resource and caches the drawable it produces. Later calls,
     * made before a reset, reuse that cached drawable instead of reloading the resource.
     */
    public void startAnimation() {
        if (null == animDrawable) {
            makeButton.setImageResource(R.drawable.btn_onekey_make_anim);
            animDrawable = (AnimationDrawable) makeButton.getDrawable();
        } else {
            makeButton.setImageDrawable(animDrawable);
        }
        animDrawable.start();
        // Looping is switched on after start, so the animation repeats until resetButton stops it.
        animDrawable.setOneShot(false);
    }

    /**
     * Returns trimmed text: "  hi " gives "hi", and input made only of spaces gives an empty
     * string.
     */
    public CharSequence getKeyword() {
        return inputEditText.getText().toString().trim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the looping animation once the view is off screen. It also clears the cache, so
        // the next startAnimation reloads the resource.
        resetButton();
    }

    public void setEditTextBackground(int backgroundRes) {
        inputEditText.setBackgroundResource(backgroundRes);
    }

    public void setEditTextBackgroundColor(int color) {
        inputEditText.setBackgroundColor(color);
    }

    public void setHeaderDividerVisibility(int visibility) {
        dividerView.setVisibility(visibility);
    }

    public void setOnMakeBtnClickListener(OnMakeBtnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.doutu_onekey_make_header, this);
        makeButton = findViewById(R.id.btn_make);
        dividerView = findViewById(R.id.onekey_header_divider);
        inputEditText = findViewById(R.id.onekey_input_et);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence chars, int index, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence chars, int index, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The check uses the untrimmed text, so input made only of spaces still enables
                // the button, even though getKeyword would return an empty string.
                if (TextUtils.isEmpty(editable.toString())) {

                    makeButton.setEnabled(false);
                } else {

                    makeButton.setEnabled(true);
                }
            }
        });
        makeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled for one second so repeated quick taps give one callback, then
                // re-enabled only if the input still holds text.
                makeButton.setEnabled(false);
                makeButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        makeButton.setEnabled(!TextUtils.isEmpty(inputEditText.getText().toString()));
                    }
                }, 1000);
                // The listener runs after the button has been disabled, so it sees the button
                // disabled during the callback.
                if (null != clickListener) {
                    clickListener.onMakeBtnClick(makeButton, inputEditText);
                }
            }
        });
    }

    /**
     * Works whether or not an animation was ever started, and always ends with the selector image
     * on the button.
     */
    public void resetButton() {
        if (null != animDrawable) {
            animDrawable.stop();
            animDrawable = null;
        }
        makeButton.setImageResource(R.drawable.btn_onekey_make_selector);
    }
}
