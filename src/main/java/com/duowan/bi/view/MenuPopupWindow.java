/*
 * Builder collects entry texts, optional icon resource ids and a listener; build then makes a
 * vertical list of text rows and a focusable popup that wraps its content. Each row's click
 * dismisses the popup before reporting the row's index and text, so the popup is already closed
 * when the listener runs. Since the constructor is private, popups come only from Builder.build.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A drop-down menu of entries with icons; a tap closes it and tells the listener the entry.
 */
public class MenuPopupWindow extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(int position, CharSequence text);
    }

    private MenuPopupWindow(View content) {
        // The last argument makes the popup focusable, so taps outside and the back key dismiss
        // it; the background drawable is set because some platform versions dismiss on outside
        // touch only when one is present.
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public static class Builder {
        private final Context context;
        private CharSequence[] items = new CharSequence[0];
        private int[] icons;
        private OnItemClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setItems(CharSequence[] items, int[] icons) {
            // A null items array becomes empty and gives an empty popup; icons may be null or
            // shorter than items.
            this.items = items != null ? items : new CharSequence[0];
            this.icons = icons;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public MenuPopupWindow build() {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            // The window is created before the rows so each row's click listener can capture it.
            final MenuPopupWindow window = new MenuPopupWindow(list);
            // 12 dp in pixels; rows get twice this on the right and half of it between icon and
            // text.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            for (int i = 0; i < items.length; i++) {
                final int position = i;
                final CharSequence text = items[i];
                TextView entry = new TextView(context);
                entry.setText(text);
                entry.setGravity(Gravity.CENTER_VERTICAL);
                entry.setPadding(padding, padding, padding * 2, padding);
                entry.setCompoundDrawablePadding(padding / 2);
                // Entries beyond the end of the icons array get no icon, and an id of 0 at a
                // position also means no icon.
                if (icons != null && i < icons.length) {
                    entry.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
                }
                entry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Because the popup is dismissed before the listener is called, a listener
                        // that opens another popup finds this one already closed.
                        window.dismiss();
                        if (listener != null) {
                            listener.onItemClick(position, text);
                        }
                    }
                });
                list.addView(entry);
            }
            return window;
        }
    }
}
