/*
 * Looks up the divider and title views of an item view once, then bindComment shows a
 * MaterialListComment in them or hides the whole item for null.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.tool.bean.MaterialListComment;

/**
 * A section title in a comment list ("最新评论"), with a divider above all but the first.
 */
public class MaterialSectionViewHolder {
    private final View rootView;
    private final View dividerView;
    private final TextView titleView;

    public MaterialSectionViewHolder(Context context, View itemView) {
        this.rootView = itemView;
        this.dividerView = itemView.findViewById(R.id.section_divider);
        this.titleView = itemView.findViewById(R.id.section_title_tv);
    }

    public void bindComment(MaterialListComment item, int position) {
        if (item == null) {
            // A null item hides the row rather than leaving stale text from an earlier bind.
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        // Only position 0 goes without the divider above it.
        dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        titleView.setText(item.text);
    }
}
