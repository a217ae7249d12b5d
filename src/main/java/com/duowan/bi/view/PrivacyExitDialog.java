/*
 * A modal dialog with a message and two text buttons, built in code. Back presses and outside taps
 * do nothing, so a button is the only way out. Each button reports its result code to the listener
 * given by setResultListener; only the agree button dismisses the dialog itself.
 */
package com.duowan.bi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;

/**
 * Shown when the user refused the privacy policy: agreeing after all (2) goes on, leaving (1)
 * closes the app. It can only be closed with its buttons.
 */
public class PrivacyExitDialog extends Dialog {
    public static final int RESULT_EXIT = 1;
    public static final int RESULT_AGREE = 2;

    private DialogInterface.OnClickListener resultListener;

    public PrivacyExitDialog(Context context) {
        super(context, R.style.bi_dialog);
        // Together these stop back presses and outside touches from closing the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // 20dp in pixels, used for the root padding and, halved, for the button spacing.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(context);
        message.setText("需要同意《用户协议》和《隐私政策》后才能继续使用，否则将退出应用");
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.addView(button(context, "退出应用", RESULT_EXIT, padding));
        buttons.addView(button(context, "同意并继续", RESULT_AGREE, padding));
        root.addView(buttons);
        setContentView(root);
    }

    private TextView button(Context context, String text, final int result, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        // Left padding spaces the buttons apart; top padding separates them from the message.
        button.setPadding(padding, padding / 2, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit leaves the dialog showing, so the listener must close it or the app.
                if (result == RESULT_AGREE) {
                    dismiss();
                }
                if (resultListener != null) {
                    // which carries RESULT_EXIT or RESULT_AGREE, not the DialogInterface.BUTTON_
                    // constants.
                    resultListener.onClick(PrivacyExitDialog.this, result);
                }
            }
        });
        return button;
    }

    public void setResultListener(DialogInterface.OnClickListener listener) {
        this.resultListener = listener;
    }
}
