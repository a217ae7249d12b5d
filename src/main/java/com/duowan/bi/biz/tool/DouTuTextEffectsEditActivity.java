/*
 * Edits one caption's text, text colour and background colour, showing the result live in an
 * AdaptiveTextBoxView. initData reads the starting values from the launching intent's extras.
 * bindListeners wires the EditText, the two colour pickers and the keyboard/panel switcher to
 * shared fields such as mEditedText, textColor and bgColor. The box's geometry is only known once
 * the keyboard first opens: setupTextBox fixes the box's centre then, and each text change
 * recomputes its height around that centre with countLines. Confirming returns the three values as
 * RESULT_OK extras under the same keys initData reads.
 */
package com.duowan.bi.biz.tool;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.bibaselib.util.LogUtil;
import com.duowan.bi.biz.view.AdaptiveTextBoxView;
import com.duowan.bi.doutu.bean.DouTuTextBean;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.MusicEventDispatcher;
import com.duowan.bi.utils.StatisticsUtil;
import com.duowan.bi.view.ColorPickerView;
import com.duowan.bi.view.ToastUtil;
import com.duowan.keyboardpanelswitch.util.KeyboardPanelUtil;
import com.duowan.keyboardpanelswitch.util.KeyboardStatusUtil;
import com.duowan.keyboardpanelswitch.widget.KPSwitchPanelLinearLayout;
import com.dralavo.commonutil.util.ViewUtil;

public class DouTuTextEffectsEditActivity extends BaseActivity implements View.OnClickListener {
    private View rootView;
    private EditText textEdit;
    private View deleteKeywordView;
    private View keyboardTab;
    private View textColorTab;
    private View bgColorTab;
    private View determineView;
    private View cancelView;

    private ColorPickerView textColorPicker;
    private ColorPickerView bgColorPicker;
    private KPSwitchPanelLinearLayout panelRoot;
    private AdaptiveTextBoxView textBox;

    /**
     * The last colour tab chosen (0 text colour, 1 background). Selecting the keyboard tab (-1)
     * leaves it unchanged, so closing the keyboard can bring back the colour tab that was open
     * before.
     */
    private int selectedTab = 0;
    private boolean mKeyboardVisible;
    /**
     * Stays 0 until the keyboard is first reported shown, so setupTextBox runs once only.
     */
    private int mKeyboardHeight;
    /**
     * Replaced in initData by the intent extra, which is null when the extra is absent;
     * setupTextBox then shows the placeholder text instead.
     */
    private String mEditedText = "点击输入文字";
    private int textColor = Color.WHITE;
    private int bgColor = Color.TRANSPARENT;
    private int textBoxWidth;
    private int textBoxHeight;
    private int mCentalX;
    private int mCentalY;
    private int mStartX;
    private int mStartY;
    /**
     * Width units per line for countLines, where a non-ASCII char counts 1 and an ASCII char
     * counts 0.5.
     */
    private int charLineNum = 15;

    @Override
    public boolean initViews() {
        setContentView(R.layout.doutu_text_effects_edit_activity);
        rootView = findView(R.id.rootView);
        textEdit = (EditText) findViewById(R.id.text_et);
        deleteKeywordView = findView(R.id.delete_keyword_iv);

        panelRoot = (KPSwitchPanelLinearLayout) findViewById(R.id.panel_root);
        textBox =findView(R.id.adaptive_text_box);
        textColorPicker = findView(R.id.text_color_picker_view);
        bgColorPicker = findView(R.id.bg_color_picker_view);
        textColorPicker.setColorList(ColorPickerView.TEXT_COLORS);
        textColorPicker.setGridSize(3, 5);
        bgColorPicker.setColorList(ColorPickerView.BG_COLORS);
        bgColorPicker.setGridSize(3, 5);
        textColorTab = findViewById(R.id.tab_text_color_layout);
        bgColorTab = findViewById(R.id.tab_bg_color_layout);
        determineView = findView(R.id.determine_tv);
        cancelView = findView(R.id.cancel_tv);
        keyboardTab = findView(R.id.tab_keyboard_layout);
        return true;
    }

    @Override
    public void initData() {
        int with = MusicEventDispatcher.getScreenWidth();
        // The box spans the screen width minus a 55dp margin on each side. Since mStartX is the
        // left margin, the box sits centred horizontally.
        textBoxWidth = with - DensityUtil.dpToPx(55) * 2;

        mStartX = DensityUtil.dpToPx(55);
        selectTab(-1); //默认不显示调色板
        if (getIntent() != null) {
            Intent intent = getIntent();
            // textColor falls back to black here, even though the field itself starts as white.
            mEditedText = intent.getStringExtra("ext_edited_text");
            textColor = intent.getIntExtra("ext_text_color", Color.BLACK);
            bgColor = intent.getIntExtra("ext_text_bg_color", Color.TRANSPARENT);
            textEdit.setText(mEditedText);
            // Only the background is applied to the box now. The text and both colours reach it in
            // setupTextBox, once the keyboard height is known.
            textBox.setBgColor(bgColor);

            updateDeleteVisibility();
        }
    }

    /**
     * The delete button shows exactly when mEditedText is non-empty, including when it was set
     * from the intent.
     */
    private void updateDeleteVisibility() {
        if (!TextUtils.isEmpty(mEditedText)) {
            deleteKeywordView.setVisibility(View.VISIBLE);
        } else {
            deleteKeywordView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindListeners() {
        textColorPicker.setOnColorSelectedListener(new ColorPickerView.OnColorSelectedListener() {
            @Override
            public void onColorSelected(ColorPickerView colorView, int color) {
                textBox.setTextColor(color); //更新textBox文字颜色
                textColor = color;
            }
        });

        bgColorPicker.setOnColorSelectedListener(new ColorPickerView.OnColorSelectedListener() {
            @Override
            public void onColorSelected(ColorPickerView colorView, int color) {
                textBox.setBgColor(color); //更新textBox背景颜色
                bgColor = color;
            }
        });

        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the box has no current text item, a change updates neither the box nor
                // mEditedText nor the delete button.
                DouTuTextBean doutuText = (DouTuTextBean) textBox.getCurrEditDoutuTxt();
                if (doutuText != null) {
                    //调整框高度
                    int sumLines = countLines(s.toString());
                    // The width and vertical centre stay fixed; only the height and top edge
                    // change, so the box grows evenly up and down.
                    updateTextBoxHeight(sumLines);
                    textBox.setBoxRect(
                            mStartX,
                            mStartY,
                            mStartX + textBoxWidth,
                            mStartY + textBoxHeight
                    );
                    doutuText.setText(s.toString());
                    textBox.refreshText();
                    mEditedText = s.toString();

                    updateDeleteVisibility();
                }
            }
        });

        textBox.setOperateListener(new AdaptiveTextBoxView.OnOperateListener() {
            @Override
            public void onOperate() {
                // Touching the box closes the colour panel, but only when the keyboard is not up.
                hideKeyboardPanel();
            }
        });

        textEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(-1);
                textEdit.requestFocus();
            }
        });

        keyboardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardPanel();
            }
        });

        deleteKeywordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field also goes through afterTextChanged, which empties
                // mEditedText.
                textEdit.setText("");
                deleteKeywordView.setVisibility(View.GONE);
            }
        });

        determineView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // When the keyboard closes, focus is cleared, the panel is hidden and the last colour tab
        // is reactivated. The first time it opens, its height is measured and the box is laid out.
        KeyboardStatusUtil.bind(this, panelRoot, new KeyboardStatusUtil.OnKeyboardStatusListener() {
            @Override
            public void onKeyboardStatusChanged(boolean isShow) {
                mKeyboardVisible = isShow;
                if (!isShow) {
                    textEdit.clearFocus();
                    KeyboardPanelUtil.hidePanel(panelRoot);
                    selectTab(selectedTab);
                } else if (mKeyboardHeight == 0) {
                    mKeyboardHeight = KeyboardStatusUtil.getKeyboardHeight(DouTuTextEffectsEditActivity.this);
                    setupTextBox(mKeyboardHeight);
                }
            }
        });

        // Binds textColorPicker to textColorTab and bgColorPicker to bgColorTab, with the values 0
        // and 1. An Integer tag on the toggled view is passed to selectTab. Showing a panel takes
        // focus from the edit field, and hiding it gives focus back.
        KeyboardPanelUtil.bind(panelRoot, textEdit, new KeyboardPanelUtil.OnPanelToggleListener() {
            @Override
            public void onToggle(boolean isVisible, View view) {
                LogUtil.log(isVisible);
                if (view.getTag() instanceof Integer) {
                    selectTab((int)view.getTag());
                }
                if (isVisible) {
                    textEdit.clearFocus();
                } else {
                    textEdit.requestFocus();
                }
            }
        }, new KeyboardPanelUtil.PanelBinding(textColorPicker, textColorTab, Integer.valueOf(0)),
                new KeyboardPanelUtil.PanelBinding(bgColorPicker, bgColorTab, Integer.valueOf(1)));
    }

    /**
     * Does nothing while the keyboard is visible; in that case the keyboard/panel switcher handles
     * the state.
     */
    private void hideKeyboardPanel() {
        if (!mKeyboardVisible) {
            selectTab(-1);
            KeyboardPanelUtil.hidePanel(panelRoot);
        }
    }

    private void setupTextBox(int keyboardHeight) {

        int screenHeight = MusicEventDispatcher.getScreenHeight();
        // 标题栏高度
        int titleBarH = DensityUtil.dpToPx(46);
        // 底部TAB高度
        int colorBarH = DensityUtil.dpToPx(26 + 13);
        // The free height between the title bar (46dp) and the bottom bar (39dp) above the
        // keyboard. Example: screen 1920px, keyboard 800px, density 3 gives 1920-800-138-117 =
        // 865, so mCentalY = 432.
        int reHeight = screenHeight - keyboardHeight - titleBarH - colorBarH;

        mCentalX = MusicEventDispatcher.getScreenWidth() / 2;
        mCentalY = reHeight / 2;

        // The same placeholder is used when no text came in, so the box is never laid out for an
        // empty string.
        String initText = TextUtils.isEmpty(mEditedText) ? "点击输入文字" : mEditedText;

        int sumLines = countLines(initText);

        updateTextBoxHeight(sumLines);

        textBox.setContent(initText, mStartX, mStartY, mStartX + textBoxWidth,
                mStartY + textBoxHeight, textColor, bgColor);
        if (!TextUtils.isEmpty(mEditedText)) {
            // Places the caret after the given text.
            textEdit.setSelection(mEditedText.length());
        }
        textColorPicker.setSelectedColor(textColor);
        bgColorPicker.setSelectedColor(bgColor);
    }

    /**
     * Caps the height at 6 lines of 95px each, then centres the box on mCentalY. Example: 3 lines
     * give 285px; with mCentalY 432, mStartY is 432-142 = 290.
     */
    private void updateTextBoxHeight(int sumLines) {
        if (sumLines > 6) {
            sumLines = 6;
        }
        textBoxHeight = sumLines * 95;
        mStartY = mCentalY - textBoxHeight / 2;
        LogUtil.log("mTextBoxHeight = " + textBoxHeight + ",mCenterY =" + mCentalY + ",mStartY = " + mStartY);
    }

    /**
     * Estimates the line count from width weights: CR or LF adds a whole line (charLineNum), codes
     * 1 to 126 add 0.5, and anything else adds 1. The rounded total is divided by charLineNum,
     * rounding up. Null or empty counts as 1 line. Example: "ab\ncd" gives 0.5+0.5+15+0.5+0.5 =
     * 17, so 2 lines; "\r\n" adds two lines.
     */
    private int countLines(CharSequence s) {
        if (s == null || s.length() == 0) {
            return 1;
        }
        double sumChar = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n' || c == '\r') {
                sumChar += charLineNum;
            } else if (c > 0 && c < 127) {
                sumChar += 0.5;
            } else {
                sumChar += 1;
            }
        }

        int sumCharInt = (int) Math.round(sumChar);
        int sumLines = sumCharInt / charLineNum;
        if (sumCharInt % charLineNum != 0) {
            sumLines++;
        }
        LogUtil.log("sumLines = " + sumLines);
        return sumLines;
    }

    /**
     * Confirming with empty text only shows a toast and keeps the screen open. Otherwise both
     * buttons hide the soft input and finish; any other clicked view also ends up here.
     */
    @Override
    public void onClick(View v) {
        if (v == determineView) {
            if (TextUtils.isEmpty(mEditedText)) {
                ToastUtil.show(R.string.has_not_input_char);
                return;
            }
            finishWithResult(mEditedText, textColor, bgColor);
        } else if (v == cancelView) {
            setResult(RESULT_CANCELED, null);
        }
        ViewUtil.hideSoftInput(this,  rootView);
        finish();
    }

    /**
     * Activates one of the three tabs and logs a switch event with the tab's label each time. Any
     * value other than -1, 0 or 1 does nothing.
     */
    private void selectTab(int position) {
        switch (position) {
            case -1:
                keyboardTab.setActivated(true);
                textColorTab.setActivated(false);
                bgColorTab.setActivated(false);
                StatisticsUtil.onEvent("TextBoxEditSwitchTabClick", "键盘");
                break;
            case 0:
                keyboardTab.setActivated(false);
                textColorTab.setActivated(true);
                bgColorTab.setActivated(false);
                selectedTab = 0;
                StatisticsUtil.onEvent("TextBoxEditSwitchTabClick", "文字色");
                break;
            case 1:
                keyboardTab.setActivated(false);
                textColorTab.setActivated(false);
                bgColorTab.setActivated(true);
                selectedTab = 1;
                StatisticsUtil.onEvent("TextBoxEditSwitchTabClick", "背景色");
                break;
        }
    }

    /**
     * Sets the result but does not finish; onClick finishes after calling it.
     */
    private void finishWithResult(String text, int textColor, int backgroundColor) {
        Intent data = new Intent();
        data.putExtra("ext_edited_text", text);
        data.putExtra("ext_text_color", textColor);
        data.putExtra("ext_text_bg_color", backgroundColor);
        setResult(RESULT_OK, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // This runs for both key down and key up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // When panelRoot is VISIBLE, back is consumed and only resets focus and tabs, on key
            // up, so the same press does not close the screen as well.
            // Otherwise it cancels, closes, and still passes the event to super.
            if (panelRoot.getVisibility() == View.VISIBLE) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    textEdit.clearFocus();
                    KeyboardPanelUtil.hidePanel(panelRoot);
                    selectTab(selectedTab);
                }
                return true;
            }
            setResult(RESULT_CANCELED,null);
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public int getPageId() {
        return 0;
    }

    public int getBarMode() {
        return 1;
    }

    protected int getTitleBarColor() {
        return Color.WHITE;
    }
}
