/*
 * Shows a list of strings as tappable text tags in a wrapping layout inside a frame. setTags
 * rebuilds one TextView per tag and tags each view with its index. onClick reads that index, marks
 * it selected and reports the index and tag text to the listener. The selection is an index kept
 * apart from the tags, so it outlives setTags and is redrawn by showSelection.
 */
package com.duowan.bi.materiallibrary.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.bi.tool.AutoNextLineLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The header of a material list: its tags in lines that wrap; one tag is selected at a time and a
 * tap on a tag tells the listener.
 */
public class FlowLayoutHeader extends FrameLayout implements View.OnClickListener {

    public interface FlowLayoutHeaderItemClickListener {
        void onFlowLayoutItemClick(int position, String tagName);
    }

    private final AutoNextLineLinearLayout tagLayout;
    private final List<String> tags = new ArrayList<>();
    /**
     * -1 means no tag is selected. Any index outside the current tags also highlights none.
     */
    private int selectedTagPosition = -1;
    private FlowLayoutHeaderItemClickListener headerItemClickListener;

    public FlowLayoutHeader(Context context) {
        super(context);
        tagLayout = new AutoNextLineLinearLayout(context);
        int padding = dp(10);
        tagLayout.setPadding(padding, 0, padding, padding);
        addView(tagLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        // Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5, which
        // truncates to 28 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setHeaderItemClickListener(FlowLayoutHeaderItemClickListener listener) {
        this.headerItemClickListener = listener;
    }

    public void setTags(List<String> data) {
        tags.clear();
        if (data != null) {
            tags.addAll(data);
        }
        tagLayout.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            TextView tagView = new TextView(getContext());
            tagView.setText(tags.get(i));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tagView.setGravity(Gravity.CENTER);
            tagView.setPadding(dp(10), dp(4), dp(10), dp(4));
            tagView.setTag(i);
            tagView.setOnClickListener(this);
            tagLayout.addView(tagView);
        }
        // Reapplies the kept selection index to the new views without resetting it. The same
        // position stays highlighted even when a different tag now sits there.
        showSelection();
    }

    public void setSelectedTagPosition(int position) {
        selectedTagPosition = position;
        showSelection();
    }

    private void showSelection() {
        for (int i = 0; i < tagLayout.getChildCount(); i++) {
            TextView tagView = (TextView) tagLayout.getChildAt(i);
            boolean selected = i == selectedTagPosition;
            tagView.setSelected(selected);
            // Both colors are set on every pass, so views that lose the selection go back to grey.
            tagView.setTextColor(selected ? 0xffff6a00 : 0xff666666);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the index set in setTags, which also indexes tags for the listener.
        int position = (Integer) v.getTag();
        // The highlight moves before the listener runs, so a listener that calls
        // setSelectedTagPosition can override it.
        setSelectedTagPosition(position);
        if (headerItemClickListener != null) {
            headerItemClickListener.onFlowLayoutItemClick(position, tags.get(position));
        }
    }
}
