/*
 * Text editing panel with two rows: a tips row that shows a preview of the text, and an edit row
 * holding the EditText. Tapping the preview switches to the edit row, and the soft keyboard
 * closing switches back. Typed text is copied into the preview and, through afterTextChanged,
 * controls the clear buttons and the OK button. Two ColorPickerViews choose the text and
 * background colors from fixed palettes; the keyboard listener hides them while the keyboard is up
 * and shows them again when it closes. Callers learn about visibility changes of the panel itself
 * through OnVisibilityChangedListener.
 */
package com.duowan.bi.biz.tool.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.duowan.bi.R;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.ColorPickerView;
import com.dralavo.commonutil.util.KeyboardVisibilityListener;
import com.dralavo.commonutil.util.ViewUtil;

public class ToolTextFontEditLayout extends LinearLayout implements View.OnClickListener, TextWatcher {
    private View clearTipsView;
    private View clearEditView;
    private View textColorPickerLayout;
    private View bgColorPickerLayout;
    private ViewGroup tipsLayout;
    private ViewGroup editLayout;
    private EditText editText;
    private TextView previewText;
    private TextView okButton;
    private ColorPickerView textColorPicker;
    private ColorPickerView bgColorPicker;
    private OnVisibilityChangedListener visibilityListener;
    private KeyboardVisibilityListener keyboardListener;

    /**
     * Nine text colors, white and black first.
     */
    private static final int[] textColors = {
            Color.WHITE, Color.BLACK,
            0xFFFF4948,
            0xFFFF7D3E,
            0xFFFFDD46,
            0xFF3FDE82,
            0xFF4FE7F2,
            0xFF6CB0FF,
            0xFFBD8CFF,
    };

    /**
     * The same colors with TRANSPARENT in front, so "no background" is the first choice; ten
     * entries.
     */
    private static final int[] textBgColors = {
            Color.TRANSPARENT, Color.WHITE, Color.BLACK,
            0xFFFF4948,
            0xFFFF7D3E,
            0xFFFFDD46,
            0xFF3FDE82,
            0xFF4FE7F2,
            0xFF6CB0FF,
            0xFFBD8CFF,
    };

    /**
     * Resolved from the context in setupViews and used for the keyboard listener and for showing
     * and hiding the soft input.
     */
    private Activity activity;

    /**
     * Receives visibility values for this layout only, not for its ancestors.
     */
    public interface OnVisibilityChangedListener{
        void onVisibilityChanged(int visibility);
    }

    public ToolTextFontEditLayout(Context context) {
        super(context);
        // Every constructor runs setupViews, so the child views exist whichever constructor
        // inflation uses.
        setupViews(context);
    }

    public ToolTextFontEditLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public ToolTextFontEditLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context){
        activity = AppContextHolder.getActivity(context);
        inflate(context, R.layout.tool_font_edit_layout, this);
        // Set after inflating, so vertical orientation and the white background win over any XML
        // attributes.
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);

        tipsLayout = findViewById(R.id.tips_layout);
        editLayout = findViewById(R.id.edit_layout);
        okButton = findViewById(R.id.btn_ok);
        previewText = findViewById(R.id.text_view);
        clearTipsView = findViewById(R.id.view_clear_tips);
        clearEditView = findViewById(R.id.view_clear_edit);
        editText = findViewById(R.id.edit_text);
        textColorPickerLayout = findViewById(R.id.text_color_picker_layout);
        bgColorPickerLayout = findViewById(R.id.bg_color_picker_layout);

        // The layout registers itself as a watcher first; watchers passed to addTextWatcher are
        // added after it.
        editText.addTextChangedListener(this);
        previewText.setOnClickListener(this);
        clearTipsView.setOnClickListener(this);
        clearEditView.setOnClickListener(this);
        okButton.setOnClickListener(this);

        textColorPicker = findViewById(R.id.text_color_picker_view);
        textColorPicker.setColorList(textColors);
        textColorPicker.configure(1, 5);

        bgColorPicker = findViewById(R.id.bg_color_picker_view);
        bgColorPicker.setColorList(textBgColors);
        bgColorPicker.configure(1, 5);

        keyboardListener = new KeyboardVisibilityListener(activity) {
            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                if (keyboardVisible){
                    textColorPickerLayout.setVisibility(View.GONE);
                    bgColorPickerLayout.setVisibility(View.GONE);
                }
                else {
                    textColorPickerLayout.setVisibility(View.VISIBLE);
                    bgColorPickerLayout.setVisibility(View.VISIBLE);
                    // Only here does the edit row give way back to the tips row.
                    editLayout.setVisibility(View.GONE);
                    tipsLayout.setVisibility(View.VISIBLE);
                }
            }
        };


        // Removed again in onDetachedFromWindow.
        ViewUtil.addKeyboardListener(this, keyboardListener);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener){
        visibilityListener = listener;
    }

    public boolean isLayoutShown() {
        return getVisibility() == View.VISIBLE;
    }

    public void addTextWatcher(TextWatcher watcher){
        editText.addTextChangedListener(watcher);
    }

    public void show(boolean showEditLayout){
        this.setVisibility(View.VISIBLE);
        // Reuses the preview click path to enter the edit row, focus the field and open the
        // keyboard.
        if (showEditLayout)
            onClick(previewText);
    }

    public void hide(){
        this.setVisibility(View.GONE);
        ViewUtil.hideSoftInput(getContext(), editText);
    }

    public void setText(String text){
        // Setting the EditText also fires afterTextChanged, which updates the preview, the clear
        // buttons and OK; the explicit preview set gives the same text.
        editText.setText(text);
        previewText.setText(text);
    }

    public String getText(){
        return editText.getText().toString();
    }

    public void setTextColor(int color){
        textColorPicker.setSelectedColor(color);
    }

    public int getTextColor(){
        return textColorPicker.getSelectedColor();
    }

    public void setTextBgColor(int color){
        bgColorPicker.setSelectedColor(color);
    }

    public int getTextBgColor(){
        return bgColorPicker.getSelectedColor();
    }

    @Override
    public void onClick(View v) {
        if (v == clearTipsView || v == clearEditView) {
            previewText.setText("");
            // Clearing the EditText also runs afterTextChanged, which applies the same disabled OK
            // and hidden clear buttons.
            editText.setText("");
            okButton.setEnabled(false);

            clearTipsView.setVisibility(GONE);
            clearEditView.setVisibility(GONE);
        }
        else if (v == previewText) {
            // EditText和TextView的切换
            editLayout.setVisibility(VISIBLE);
            tipsLayout.setVisibility(GONE);
            // Puts the cursor at the end of the existing text before focusing.
            editText.setSelection(editText.getText().length());
            editText.requestFocus();

            ViewUtil.showSoftInput(activity, editText);
        }
        else if (v == okButton){
            // OK only hides the keyboard; callers read the text through getText.
            ViewUtil.hideSoftInput(activity, editText);
        }
    }

    @Override
    @Deprecated
    public int getVisibility() {
        // Only delegates to View; show, hide and isLayoutShown work on the same state.
        return super.getVisibility();
    }

    @Override
    @Deprecated
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // onVisibilityChanged also fires when an ancestor changes; only changes to this view
        // itself are forwarded.
        if (changedView == this && visibilityListener != null){
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    public void setOnTextColorChangeListener(ColorPickerView.OnColorSelectedListener listener){
        textColorPicker.setOnColorSelectedListener(listener);
    }

    public void setOnTextBgColorChangeListener(ColorPickerView.OnColorSelectedListener listener){
        bgColorPicker.setOnColorSelectedListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewUtil.removeKeyboardListener(this, keyboardListener);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text hides both clear buttons and disables OK; one character or more shows them
        // and enables OK.
        clearTipsView.setVisibility(s.toString().length() > 0 ? VISIBLE : GONE);
        clearEditView.setVisibility(s.toString().length() > 0 ? VISIBLE : GONE);
        okButton.setEnabled(s.toString().length() > 0);
        previewText.setText(s.toString());
    }
}
