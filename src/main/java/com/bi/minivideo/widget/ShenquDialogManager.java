package com.bi.minivideo.widget;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.bi.baseui.utils.dialog.DialogManager;
import com.bi.baseui.widget.ButtonItem;

import java.util.List;

/**
 * The screen's dialogs, with a list of buttons besides the ok/cancel dialog.
 */
public class ShenquDialogManager extends DialogManager {

    private final Context context;

    public ShenquDialogManager(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * One button per item (a click runs the item's listener and closes the dialog), under an
     * optional title, with a cancel button that only closes it.
     */
    public void showButtonListDialog(CharSequence title, List<ButtonItem> items, String cancelText,
                                     boolean cancelable, boolean canceledOnTouchOutside) {
        CharSequence[] texts = new CharSequence[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items.get(i).text;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(texts, (d, which) -> {
                    ButtonItem item = items.get(which);
                    if (item.listener != null) {
                        item.listener.onClick();
                    }
                })
                .setCancelable(cancelable);
        if (title != null) {
            builder.setTitle(title);
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, (d, which) -> d.dismiss());
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }
}
