/*
 * Shows the music categories as a row of text tabs and keeps the highlighted one as a position.
 * setTabList replaces the tabs. selectTab moves the highlight and refreshes only the old and the
 * new row. A tap on a tab that is not highlighted first highlights it and then passes that tab's
 * id to the listener. Because the highlight is a position and not an id, after a new list it marks
 * whatever tab now sits at that place.
 */
package com.bi.minivideo.main.camera.edit.music;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.minivideo.main.camera.record.game.http.EditMusicDataResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The music categories (tabs) over the editor's music list; the chosen one is highlighted and a
 * tap on another reports its id.
 */
public class MusicTabAdapter extends RecyclerView.Adapter<MusicTabAdapter.TabHolder> {

    /**
     * Another tab was chosen.
     */
    public interface OnItemClickListener {
        void onTabChanged(int tabId);
    }

    /**
     * The adapter keeps its own copy of the tabs, so later changes to the list passed to
     * setTabList show only when it is called again.
     */
    private final List<EditMusicDataResult.MusicTabInfo> tabs = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * This is the position of the highlighted tab, and it starts at 0.
     */
    private int selected;

    /**
     * Null entries are left out; the first tab is chosen when the chosen one is gone.
     */
    public void setTabList(List<? extends EditMusicDataResult.MusicTabInfo> list) {
        tabs.clear();
        if (list != null) {
            for (EditMusicDataResult.MusicTabInfo tab : list) {
                if (tab != null) {
                    tabs.add(tab);
                }
            }
        }
        // If tab 3 was chosen and the new list holds 2 tabs, selected becomes 0. An empty list
        // also leaves it at 0, though no tab exists then.
        if (selected >= tabs.size()) {
            selected = 0;
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the tab at this place (without reporting it).
     */
    public void selectTab(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        int old = selected;
        selected = position;
        // Refreshing the old row clears its highlight, and refreshing the new row draws it.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        // The padding is 12 dp on each side, turned into pixels by the screen density.
        view.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
        view.setTextSize(14);
        return new TabHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        EditMusicDataResult.MusicTabInfo tab = tabs.get(position);
        holder.text.setText(tab.name);
        // The highlighted tab gets one text color and every other tab gets a semi-transparent one.
        holder.text.setTextColor(position == selected ? Color.parseColor("#FFFFE000") : Color.parseColor("#AAFFFFFF"));
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not taken from binding, because the row
            // may have moved since. NO_POSITION means the row has no place in the list right now,
            // and a tap on the highlighted tab does nothing.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || pos == selected) {
                return;
            }
            // The tab is highlighted before the listener hears of the change.
            selectTab(pos);
            if (listener != null) {
                listener.onTabChanged(tabs.get(pos).id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TabHolder(TextView view) {
            super(view);
            text = view;
        }
    }
}
