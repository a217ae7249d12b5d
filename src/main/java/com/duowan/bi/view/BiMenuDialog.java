/*
 * Builds a vertical list of centred text rows inside a new Dialog each time show() runs, and
 * places its window at the stored gravity. Every setter only stores state and returns this, so
 * calls chain and take effect at the next show(). A tap on a row closes the dialog, then hands the
 * listener a new StringHolder with that row's text and a null extra. dismiss() does nothing before
 * show() or once the dialog is closed.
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

import java.util.List;

/**
 * A list of menu entries; a tap closes it and tells the listener the entry.
 */
public class BiMenuDialog {

    public interface OnMenuSelectListener {
        void onSelect(BiMenuDialog dialog, StringHolder item, Object extra);
    }

    private final Context context;
    private String[] items = new String[0];
    private int gravity = Gravity.BOTTOM;
    private OnMenuSelectListener listener;
    private Dialog dialog;

    public BiMenuDialog(Context context) {
        this.context = context;
    }

    public BiMenuDialog setMenuItems(String[] items) {
        // A null array becomes an empty one, so show()'s loop never meets null; an empty array
        // shows an empty dialog.
        this.items = items != null ? items : new String[0];
        return this;
    }

    public BiMenuDialog setMenuItems(List<StringHolder> items) {
        // A null list gives length 0 and an empty menu; only each holder's text is copied, and a
        // null holder in the list throws here.
        String[] texts = new String[items != null ? items.size() : 0];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items.get(i).text;
        }
        return setMenuItems(texts);
    }

    public BiMenuDialog setMenus(String[] items) {
        return setMenuItems(items);
    }

    public BiMenuDialog setItems(String[] items) {
        return setMenuItems(items);
    }

    public BiMenuDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BiMenuDialog setOnMenuSelectListener(OnMenuSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog = new Dialog(context, R.style.bi_dialog);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // 14 dp converted to pixels and truncated, e.g. density 2.0 gives 28 px and density 1.5
        // gives 21 px.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        for (final String item : items) {
            TextView entry = new TextView(context);
            entry.setText(item);
            entry.setGravity(Gravity.CENTER);
            entry.setPadding(padding, padding, padding, padding);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs, and also when no listener is
                    // set.
                    dismiss();
                    if (listener != null) {
                        // A fresh holder carries only the row text, so two rows with equal text
                        // look the same to the listener.
                        StringHolder holder = new StringHolder();
                        holder.text = item;
                        listener.onSelect(BiMenuDialog.this, holder, null);
                    }
                }
            });
            list.addView(entry);
        }
        dialog.setContentView(list);
        Window window = dialog.getWindow();
        // If getWindow() returns null the gravity is not applied and the dialog shows at its
        // default place.
        if (window != null) {
            window.setGravity(gravity);
        }
        dialog.show();
    }

    public void dismiss() {
        // Guarding on null and isShowing makes repeated or early calls a no-op.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
