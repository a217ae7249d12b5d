/*
 * Builds a bottom sheet from plain TextViews each time show is called: optional title and tips
 * rows, one row per added item, an optional confirm row and the cancel row, stacked in a vertical
 * LinearLayout inside a new Dialog. Setters only store values and return this for chaining, so
 * they must be called before show to take effect. Every tappable row dismisses the sheet before
 * calling its listener, and a tap with no listener set just closes the sheet.
 */
package com.duowan.bi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;

import java.util.ArrayList;

/**
 * A sheet at the bottom of the screen: a title and a tip line, the items, a confirm button and the
 * cancel button. A tap on an item closes the sheet and tells the listener the item's position; the
 * confirm and cancel buttons tell the action listener which was tapped.
 */
public class ActionSheetDialog {

    public interface OnItemClickListener {
        void onItemClick(ActionSheetDialog dialog, int position);
    }

    /** The confirm sheet: confirmed is true for the confirm button, false for cancel. */
    public interface OnActionClickListener {
        void onActionClick(ActionSheetDialog dialog, boolean confirmed);
    }

    private final Context context;
    private final ArrayList<String> items = new ArrayList<>();
    private String tips;
    private String title;
    private String confirmText;
    /**
     * Label of the cancel row, which show adds every time; setCancelText replaces it.
     */
    private String cancelText = "取消";
    /**
     * Zero means unset, and button then keeps the default text color.
     */
    private int buttonTextColor;
    private OnItemClickListener listener;
    private OnActionClickListener actionListener;
    /**
     * Replaced by each show call, so dismiss acts only on the newest dialog.
     */
    private Dialog dialog;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog setTips(String tips) {
        this.tips = tips;
        return this;
    }

    public ActionSheetDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    /**
     * Message and tips share one field, so whichever of setTips and setMessageText runs last wins.
     */
    public ActionSheetDialog setMessageText(String message) {
        return setTips(message);
    }

    public ActionSheetDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ActionSheetDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ActionSheetDialog setButtonTextColor(int color) {
        this.buttonTextColor = color;
        return this;
    }

    public ActionSheetDialog setOnActionClickListener(OnActionClickListener listener) {
        this.actionListener = listener;
        return this;
    }

    public void showDialog() {
        show();
    }

    public ActionSheetDialog addItem(String item) {
        items.add(item);
        return this;
    }

    public ActionSheetDialog setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each call builds a new Dialog and view tree from the current fields; a sheet shown earlier
     * is not dismissed here.
     */
    public void show() {
        dialog = new Dialog(context, R.style.bi_dialog);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Padding is 14 dp converted to pixels and truncated; e.g. at density 2.75 it is (int)
        // 38.5 = 38.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        if (title != null) {
            list.addView(entry(title, padding));
        }
        if (tips != null) {
            list.addView(entry(tips, padding));
        }
        for (int i = 0; i < items.size(); i++) {
            // A final copy of the index is captured so each click reports its own position,
            // 0-based in the order of addItem, not counting the title or tips rows.
            final int position = i;
            TextView entry = entry(items.get(i), padding);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the listener runs, so the listener already sees it
                    // dismissed.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(ActionSheetDialog.this, position);
                    }
                }
            });
            list.addView(entry);
        }
        // The confirm row appears only when confirm text was set, and it shares the action
        // listener with cancel; the boolean tells them apart.
        if (confirmText != null) {
            TextView confirm = button(confirmText, padding);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (actionListener != null) {
                        actionListener.onActionClick(ActionSheetDialog.this, true);
                    }
                }
            });
            list.addView(confirm);
        }
        TextView cancel = button(cancelText, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (actionListener != null) {
                    actionListener.onActionClick(ActionSheetDialog.this, false);
                }
            }
        });
        list.addView(cancel);
        dialog.setContentView(list);
        // getWindow can return null, so the gravity that pins the sheet to the bottom is set only
        // when a window exists.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }

    public void dismiss() {
        // Does nothing before the first show or when the sheet is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private TextView button(String text, int padding) {
        TextView button = entry(text, padding);
        // Only the confirm and cancel rows get the custom color; item rows keep the default.
        if (buttonTextColor != 0) {
            button.setTextColor(buttonTextColor);
        }
        return button;
    }

    private TextView entry(String text, int padding) {
        TextView entry = new TextView(context);
        entry.setText(text);
        entry.setGravity(Gravity.CENTER);
        entry.setPadding(padding, padding, padding, padding);
        return entry;
    }
}
