/*
 * Builds a dimming overlay in code with a centred card holding a close row, a header picture, a
 * tip, a one-line name input and a confirm button. Confirm is enabled only when the trimmed name
 * is non-empty and the panel is idle; the text watcher and setState both keep that rule. Pressing
 * confirm gives the trimmed name and the mode from show() to the listener and leaves the panel
 * open, so the caller calls setState or reset. A close button only hides the panel. Neither close
 * button shows until showLeftCloseBtn or showRightCloseBtn runs, and each call hides the other
 * one.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralavo.commonutil.util.Method;

/**
 * The panel that names an emoticon package, to create it (mode 0) or rename it (mode 1). It lies
 * over the page, dimming it, until it is closed or the name is taken. The setters return the
 * panel, so a page can set it up in one statement.
 */
public class CreateEmoticonLayout extends FrameLayout implements View.OnClickListener {
    private final ImageView headerView;
    private final TextView tipView;
    private final EditText nameInput;
    private final TextView confirmButton;
    private final TextView leftCloseButton;
    private final TextView rightCloseButton;
    /**
     * Drawable resource ids where 0 means unset; the header picture swaps only when both ids are
     * set.
     */
    private int headerUpBackground;
    private int headerDownBackground;
    /**
     * Set by show() and passed back unchanged to the listener on confirm.
     */
    private int mode;
    private Method.Func2<String, Integer, Void> createListener;

    public CreateEmoticonLayout(Context context) {
        this(context, null);
    }

    public CreateEmoticonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        // Clickable, so touches on the dimmed area stay with the overlay and never reach the page
        // below.
        setClickable(true);
        setVisibility(GONE);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(0xffffffff);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(16);
        card.setPadding(pad, pad, pad, pad);
        LayoutParams cardParams = new LayoutParams(dp(280), LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(card, cardParams);

        headerView = new ImageView(context);
        card.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextColor(0xff333333);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tipView.setText("给表情包\n起个名字吧~");
        card.addView(tipView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        nameInput = new EditText(context);
        nameInput.setSingleLine(true);
        nameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inputParams.topMargin = dp(12);
        card.addView(nameInput, inputParams);

        confirmButton = new TextView(context);
        confirmButton.setText("确定");
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(0xff333333);
        confirmButton.setBackgroundColor(0xffffd24d);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(40));
        confirmParams.topMargin = dp(12);
        card.addView(confirmButton, confirmParams);
        confirmButton.setOnClickListener(this);
        // Starts disabled because the input starts empty; the watcher enables it once text is
        // typed.
        confirmButton.setEnabled(false);

        LinearLayout closeRow = new LinearLayout(context);
        closeRow.setOrientation(LinearLayout.HORIZONTAL);
        leftCloseButton = createCloseButton(context);
        closeRow.addView(leftCloseButton, new LinearLayout.LayoutParams(dp(32), dp(32)));
        closeRow.addView(new View(context), new LinearLayout.LayoutParams(0, dp(32), 1));
        rightCloseButton = createCloseButton(context);
        closeRow.addView(rightCloseButton, new LinearLayout.LayoutParams(dp(32), dp(32)));
        // Index 0 places the close row above the header, even though it is added last.
        card.addView(closeRow, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = TextUtils.isEmpty(s.toString().trim());
                confirmButton.setEnabled(!empty);
                // Example: with both ids set, clearing the name shows the down picture and typing
                // shows the up one.
                if (headerUpBackground != 0 && headerDownBackground != 0) {
                    headerView.setImageResource(empty ? headerDownBackground : headerUpBackground);
                }
            }
        });
    }

    private TextView createCloseButton(Context context) {
        TextView button = new TextView(context);
        button.setText("×");
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setTextColor(0xff999999);
        button.setVisibility(GONE);
        button.setOnClickListener(this);
        return button;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 280dp at density 1.5 gives 420px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Header picture while a name is typed. */
    public CreateEmoticonLayout setHeaderUpBackground(int resId) {
        headerUpBackground = resId;
        // The up picture shows at once; the down picture appears only after a later text change
        // empties the name.
        headerView.setImageResource(resId);
        return this;
    }

    /** Header picture while the name is empty. */
    public CreateEmoticonLayout setHeaderDownBackground(int resId) {
        headerDownBackground = resId;
        return this;
    }

    public CreateEmoticonLayout setNameHint(String hint) {
        nameInput.setHint(hint);
        return this;
    }

    public CreateEmoticonLayout setEmptyTip(String tip) {
        tipView.setText(tip);
        return this;
    }

    public CreateEmoticonLayout showLeftCloseBtn() {
        leftCloseButton.setVisibility(VISIBLE);
        rightCloseButton.setVisibility(GONE);
        return this;
    }

    public CreateEmoticonLayout showRightCloseBtn() {
        rightCloseButton.setVisibility(VISIBLE);
        leftCloseButton.setVisibility(GONE);
        return this;
    }

    /**
     * Opens the panel in a mode (0 create, 1 rename), the input holding name.
     */
    public void show(int mode, String name) {
        this.mode = mode;
        // setText fires the watcher, so the button and header already match the given name before
        // setState runs.
        nameInput.setText(name == null ? "" : name);
        nameInput.setSelection(nameInput.getText().length());
        setState(1);
        setVisibility(VISIBLE);
        nameInput.requestFocus();
    }

    /**
     * 0 while the name is being sent (nothing can be pressed), 1 otherwise.
     */
    public void setState(int state) {
        boolean idle = state != 0;
        nameInput.setEnabled(idle);
        // Re-checks the name, so returning to idle with an empty input keeps confirm disabled.
        confirmButton.setEnabled(idle && !TextUtils.isEmpty(nameInput.getText().toString().trim()));
        leftCloseButton.setEnabled(idle);
        rightCloseButton.setEnabled(idle);
    }

    public void setOnEmoticonCreateListener(Method.Func2<String, Integer, Void> listener) {
        this.createListener = listener;
    }

    /**
     * Closes the panel and clears the name.
     */
    public void reset() {
        // Clearing the name first lets the watcher disable confirm and switch the header to its
        // empty picture.
        nameInput.setText("");
        setState(1);
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            if (createListener != null) {
                // The panel stays visible. Example: " cats " typed in rename mode reaches the
                // listener as "cats" with mode 1.
                createListener.invoke(nameInput.getText().toString().trim(), mode);
            }
        } else if (v == leftCloseButton || v == rightCloseButton) {
            // Hides the panel without clearing the name, unlike reset(); the next show() writes
            // its own name in any case.
            setVisibility(GONE);
        }
    }
}
