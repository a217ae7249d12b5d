/*
 * Shows a list of strings as a single-choice dialog, built fresh on each show() from the rows and
 * marked index set so far. With a listener, a pick is only reported and the listener must dismiss
 * the dialog; without one, a pick just closes it.
 */
package com.yy.bi.videoeditor.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A list dialog with one choice marked; picking a row tells the listener and leaves closing the
 * dialog to it.
 */
public class VeSingleChoiceDialog {

    public interface OnItemSelectedListener {
        void onItemSelected(DialogInterface dialog, int position, String text);
    }

    private final Activity activity;
    private final List<String> items = new ArrayList<>();
    private int checkedItem = -1;
    private OnItemSelectedListener listener;

    public VeSingleChoiceDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param checkedItem the marked row, -1 for none
     */
    public void setItems(List<String> items, int checkedItem) {
        // Copies the caller's rows, so later changes to the caller's list do not reach the dialog
        // until setItems runs again.
        this.items.clear();
        this.items.addAll(items);
        this.checkedItem = checkedItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The click handler captures this array, so the reported text matches the rows of the
        // dialog being shown.
        String[] rows = items.toArray(new String[0]);
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(rows, checkedItem, (dialog, which) -> {
                    if (listener != null) {
                        listener.onItemSelected(dialog, which, rows[which]);
                    } else {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
