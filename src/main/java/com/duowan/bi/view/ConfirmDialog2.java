/*
 * Collects title, message, icon, button texts, colours, visibility and cancel flags in fields and
 * builds an AlertDialog from them on the first show() only, so setters called after that change
 * nothing on screen. After each show() the buttons get their own click handlers, which pass this
 * wrapper and BUTTON_LEFT or BUTTON_RIGHT to the listener and then dismiss. Many setters are
 * aliases of one another, and the last call wins. dismiss(), cancel() and isShowing() act on
 * nothing until the first show().
 */
package com.duowan.bi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

/**
 * A confirm dialog: title, message (and optional icon), a left (negative) and a right (positive)
 * button. The listener hears which == 1 for the right button and which == 0 for the left one;
 * then the dialog closes. The setters return the dialog, so they chain.
 */
public class ConfirmDialog2 implements DialogInterface {
    /**
     * These are not the platform's DialogInterface.BUTTON_* values, so listeners must compare
     * against these constants.
     */
    public static final int BUTTON_LEFT = 0;
    public static final int BUTTON_RIGHT = 1;

    private final Context context;
    private CharSequence title;
    private CharSequence message;
    /**
     * Default button texts, used unless a setter replaces them.
     */
    private CharSequence positive = "确定";
    private CharSequence negative = "取消";
    /**
     * Zero means keep the theme's colour, because bindButton skips 0; a colour whose int value is
     * 0 cannot be applied.
     */
    private int positiveColor;
    private int negativeColor;
    /**
     * Zero means no icon.
     */
    private int iconRes;
    private boolean positiveVisible = true;
    private boolean negativeVisible = true;
    private boolean titleVisible = true;
    private boolean cancelableOnBack = true;
    private boolean cancelableOnTouchOutside = true;
    private DialogInterface.OnClickListener listener;
    /**
     * Created lazily on the first show() and reused afterwards.
     */
    private AlertDialog dialog;

    public ConfirmDialog2(Context context) {
        this.context = context;
    }

    /**
     * Resolves a string resource at call time; an unknown id throws Resources.NotFoundException.
     */
    private CharSequence text(int resId) {
        return context.getText(resId);
    }

    /**
     * setMessage, setContentText and the resource forms all write the same field, so the last one
     * called wins.
     */
    public ConfirmDialog2 setMessage(CharSequence text) {
        message = text;
        return this;
    }

    public ConfirmDialog2 setContentText(CharSequence text) {
        message = text;
        return this;
    }

    public ConfirmDialog2 setTitleText(CharSequence text) {
        title = text;
        return this;
    }

    public ConfirmDialog2 setTitle(CharSequence text) {
        title = text;
        return this;
    }

    public ConfirmDialog2 setPositiveText(CharSequence text) {
        positive = text;
        return this;
    }

    public ConfirmDialog2 setConfirmText(CharSequence text) {
        positive = text;
        return this;
    }

    public ConfirmDialog2 setRightButtonText(CharSequence text) {
        positive = text;
        return this;
    }

    public ConfirmDialog2 setPositiveButtonText(CharSequence text) {
        positive = text;
        return this;
    }

    public ConfirmDialog2 setPositiveBtnText(CharSequence text) {
        positive = text;
        return this;
    }

    public ConfirmDialog2 setPositiveButton(CharSequence text) {
        positive = text;
        return this;
    }

    public ConfirmDialog2 setNegativeText(CharSequence text) {
        negative = text;
        return this;
    }

    public ConfirmDialog2 setCancelText(CharSequence text) {
        negative = text;
        return this;
    }

    public ConfirmDialog2 setLeftButtonText(CharSequence text) {
        negative = text;
        return this;
    }

    public ConfirmDialog2 setNegativeButtonText(CharSequence text) {
        negative = text;
        return this;
    }

    public ConfirmDialog2 setNegativeBtnText(CharSequence text) {
        negative = text;
        return this;
    }

    public ConfirmDialog2 setNegativeButton(CharSequence text) {
        negative = text;
        return this;
    }

    /**
     * Resource overloads look up the text when the setter runs, not when the dialog is shown.
     */
    public ConfirmDialog2 setMessage(int resId) {
        message = text(resId);
        return this;
    }

    public ConfirmDialog2 setMessageResId(int resId) {
        message = text(resId);
        return this;
    }

    public ConfirmDialog2 setMessageRes(int resId) {
        message = text(resId);
        return this;
    }

    public ConfirmDialog2 setTitle(int resId) {
        title = text(resId);
        return this;
    }

    public ConfirmDialog2 setTitleRes(int resId) {
        title = text(resId);
        return this;
    }

    public ConfirmDialog2 setPositiveTextRes(int resId) {
        positive = text(resId);
        return this;
    }

    public ConfirmDialog2 setPositiveButton(int resId) {
        positive = text(resId);
        return this;
    }

    public ConfirmDialog2 setConfirmTextRes(int resId) {
        positive = text(resId);
        return this;
    }

    public ConfirmDialog2 setNegativeTextRes(int resId) {
        negative = text(resId);
        return this;
    }

    public ConfirmDialog2 setNegativeButton(int resId) {
        negative = text(resId);
        return this;
    }

    public ConfirmDialog2 setCancelTextRes(int resId) {
        negative = text(resId);
        return this;
    }

    /**
     * Colour setters store a value for bindButton; passing 0 keeps the default.
     */
    public ConfirmDialog2 setPositiveTextColor(int color) {
        positiveColor = color;
        return this;
    }

    public ConfirmDialog2 setPositiveButtonTextColor(int color) {
        positiveColor = color;
        return this;
    }

    public ConfirmDialog2 setConfirmTextColor(int color) {
        positiveColor = color;
        return this;
    }

    public ConfirmDialog2 setRightButtonTextColor(int color) {
        positiveColor = color;
        return this;
    }

    /**
     * Despite its general name, this colours only the positive (right) button.
     */
    public ConfirmDialog2 setTextColor(int color) {
        positiveColor = color;
        return this;
    }

    public ConfirmDialog2 setNegativeTextColor(int color) {
        negativeColor = color;
        return this;
    }

    public ConfirmDialog2 setNegativeColor(int color) {
        negativeColor = color;
        return this;
    }

    public ConfirmDialog2 setCancelTextColor(int color) {
        negativeColor = color;
        return this;
    }

    public ConfirmDialog2 setLeftButtonTextColor(int color) {
        negativeColor = color;
        return this;
    }

    public ConfirmDialog2 setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog2 setButtonClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog2 setOnBtnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog2 setOnConfirmClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog2 setOnConfirmListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog2 setButtonListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog2 setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog2 setOnDialogClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sets the right button's text and the listener in one call.
     */
    public ConfirmDialog2 setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        positive = text(resId);
        this.listener = listener;
        return this;
    }

    public ConfirmDialog2 setIconRes(int resId) {
        iconRes = resId;
        return this;
    }

    public ConfirmDialog2 setImageRes(int resId) {
        return setIconRes(resId);
    }

    public ConfirmDialog2 setTipImage(int resId) {
        return setIconRes(resId);
    }

    public ConfirmDialog2 setBannerImage(int resId) {
        return setIconRes(resId);
    }

    /**
     * Only View.VISIBLE shows the title; INVISIBLE and GONE both hide it.
     */
    public ConfirmDialog2 setTitleVisibility(int visibility) {
        titleVisible = visibility == View.VISIBLE;
        return this;
    }

    public ConfirmDialog2 setNegativeButtonVisibility(int visibility) {
        negativeVisible = visibility == View.VISIBLE;
        return this;
    }

    public ConfirmDialog2 setConfirmButtonVisible(boolean visible) {
        positiveVisible = visible;
        return this;
    }

    public ConfirmDialog2 setPositiveButtonVisibility(int visibility) {
        positiveVisible = visibility == View.VISIBLE;
        return this;
    }

    public ConfirmDialog2 setCancelableOnBack(boolean cancelable) {
        cancelableOnBack = cancelable;
        return this;
    }

    public ConfirmDialog2 setCancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        return this;
    }

    /**
     * Sets both cancel flags at once; false stops back-key and outside-touch closing.
     */
    public ConfirmDialog2 setDialogCancelable(boolean cancelable) {
        cancelableOnBack = cancelable;
        cancelableOnTouchOutside = cancelable;
        return this;
    }

    /**
     * The listener runs first and the dialog is dismissed after it, even when no listener is set.
     */
    private void click(int which) {
        if (listener != null) {
            listener.onClick(this, which);
        }
        dismiss();
    }

    public void show() {
        // Built only once; later changes to text, icon, visibility or cancel flags do not reach an
        // existing dialog.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The title is left out when it is null or titleVisible is false.
            if (title != null && titleVisible) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            }
            if (iconRes != 0) {
                builder.setIcon(iconRes);
            }
            if (positiveVisible) {
                // The null click listener here is replaced in bindButton after show(), so
                // AlertDialog's own handling never runs for these buttons.
                builder.setPositiveButton(positive, null);
            }
            if (negativeVisible) {
                builder.setNegativeButton(negative, null);
            }
            // Controls whether the back key cancels the dialog.
            builder.setCancelable(cancelableOnBack);
            dialog = builder.create();
            // Outside touches cancel only if both flags are true; back = false with outside = true
            // still gives false.
            dialog.setCanceledOnTouchOutside(cancelableOnBack && cancelableOnTouchOutside);
        }
        // The buttons are bound after show() because AlertDialog has no button views before then;
        // binding runs again on every show().
        dialog.show();
        bindButton(dialog.getButton(Dialog.BUTTON_POSITIVE), BUTTON_RIGHT, positiveColor);
        bindButton(dialog.getButton(Dialog.BUTTON_NEGATIVE), BUTTON_LEFT, negativeColor);
    }

    private void bindButton(Button button, final int which, int color) {
        // A null button is skipped, leaving that button unbound.
        if (button == null) {
            return;
        }
        // Zero leaves the theme colour in place.
        if (color != 0) {
            button.setTextColor(color);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(which);
            }
        });
    }

    public boolean isShowing() {
        // False before the first show() because the dialog does not exist yet.
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void dismiss() {
        // A no-op before the first show().
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void cancel() {
        // A no-op before the first show().
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
