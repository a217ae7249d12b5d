/*
 * Backs a list of one-line text rows that are built in code. The constructor copies the given
 * texts into a list of its own, and a null list leaves it empty. setSelectedPosition colours one
 * row orange and redraws the list.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts suggested for a sticker; the one in use is marked.
 */
public class DoutuTextAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> texts = new ArrayList<>();
    /**
     * -1 matches no position, so no row is marked until a position is set.
     */
    private int selectedPosition = -1;

    public DoutuTextAdapter(Context context, List<String> texts) {
        this.context = context;
        if (texts != null) {
            this.texts.addAll(texts);
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return texts.size();
    }

    @Override
    public String getItem(int position) {
        // An out-of-range position gives null, which setText shows as empty text.
        return position >= 0 && position < texts.size() ? texts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are only ever created here, so a recycled view is always one of these TextViews.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            // 44dp rows and 12dp side padding, scaled by density: at density 2 they become 88px
            // and 24px.
            int height = (int) (44 * context.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            view.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, 0, pad, 0);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setSingleLine(true);
        }
        view.setText(getItem(position));
        // Set on every bind, so a recycled row never keeps the colour of the row it showed before.
        view.setTextColor(position == selectedPosition ? 0xffff8a00 : 0xff333333);
        return view;
    }
}
