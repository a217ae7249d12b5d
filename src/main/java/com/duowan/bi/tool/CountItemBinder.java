package com.duowan.bi.tool;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.tool.bean.MaterialListComment;

/**
 * The title row over the comments, with their number (the row's level): "评论 12".
 */
public class CountItemBinder {
    private final View rootView;
    private final TextView titleView;

    public CountItemBinder(Context context, View itemView) {
        this.rootView = itemView;
        this.titleView = itemView.findViewById(R.id.comment_count_tv);
    }

    public void bind(MaterialListComment item, int position) {
        bind(item, position, false);
    }

    /**
     * @param showZero whether a count of 0 is shown too
     */
    public void bind(MaterialListComment item, int position, boolean showZero) {
        if (item == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        String title = TextUtils.isEmpty(item.text) ? "评论" : item.text;
        titleView.setText(item.level > 0 || showZero ? title + " " + Math.max(0, item.level) : title);
    }
}
