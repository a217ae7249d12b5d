/*
 * Shows one category's expressions in a five-column grid with cells built in code. Items come from
 * the IDataSource the caller sets, read again on each reload: when the view is created and on
 * every UpdateListEvent. The fragment is subscribed to Sly messages from onCreate to onDestroy and
 * ignores item and selection messages for other categories. It does not change the selection
 * itself: taps and SelectGameItemEvent both post an AutoSelectItemEvent, and the ring is drawn
 * from each item's isSelected flag.
 */
package com.bi.minivideo.main.camera.record.game.compoent;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.event.AutoSelectItemEvent;
import com.bi.minivideo.main.camera.record.game.event.SelectGameItemEvent;
import com.bi.minivideo.main.camera.record.game.event.UpdateItemEvent;
import com.bi.minivideo.main.camera.record.game.event.UpdateListEvent;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;

/**
 * One page of the expression panel: the expressions of one category (KEY_TYPE_ID) in a grid. A
 * tap asks for the expression with an AutoSelectItemEvent; the page follows the list's changes
 * (UpdateItemEvent, UpdateListEvent) and selects on request (SelectGameItemEvent).
 */
public class GameTypeComponent extends Fragment {

    /**
     * Read once in onCreate; when arguments are missing the category is 0.
     */
    private static final String KEY_TYPE_ID = "KEY_TYPE_ID";
    private static final int SPAN_COUNT = 5;

    /**
     * Where the page takes its expressions from, by category id.
     */
    public interface IDataSource {
        List<GameItem> getDataByType(int type);
    }

    /**
     * Should be set before the view is created; otherwise the grid stays empty until an
     * UpdateListEvent arrives after it is set.
     */
    private IDataSource dataSource;
    private int typeId;
    /**
     * The page keeps its own list, cleared and refilled from the source on every reload.
     */
    private final List<GameItem> items = new ArrayList<>();
    private final ItemAdapter adapter = new ItemAdapter();

    public static GameTypeComponent newInstance(Bundle args) {
        GameTypeComponent fragment = new GameTypeComponent();
        fragment.setArguments(args);
        return fragment;
    }

    public void setDataSource(IDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeId = getArguments() == null ? 0 : getArguments().getInt(KEY_TYPE_ID);
        // Subscribed here and released in onDestroy, so messages keep coming while the view is
        // destroyed and recreated.
        Sly.Companion.subscribe(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setLayoutManager(new GridLayoutManager(inflater.getContext(), SPAN_COUNT));
        list.setAdapter(adapter);
        reload();
        return list;
    }

    @Override
    public void onDestroy() {
        Sly.Companion.unSubscribe(this);
        super.onDestroy();
    }

    private void reload() {
        items.clear();
        // A missing source or a null result leaves the grid empty instead of failing.
        List<GameItem> data = dataSource == null ? null : dataSource.getDataByType(typeId);
        if (data != null) {
            items.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    @MessageBinding
    public void onUpdateList(UpdateListEvent event) {
        reload();
    }

    @MessageBinding
    public void onUpdateItem(UpdateItemEvent event) {
        // Every page receives these messages, so ones for other categories are dropped.
        if (event.typeId != typeId) {
            return;
        }
        // An index inside the list redraws just that cell, e.g. itemId 3 with 10 items; one
        // outside it, such as -1, redraws the whole grid.
        if (event.itemId >= 0 && event.itemId < items.size()) {
            adapter.notifyItemChanged(event.itemId);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @MessageBinding
    public void onSelectItem(SelectGameItemEvent event) {
        // Nothing is posted unless the index falls inside this page's current items.
        if (event.typeId != typeId || event.index < 0 || event.index >= items.size()) {
            return;
        }
        // Posts the same message a tap posts, so whoever handles taps also handles the requested
        // selection.
        Sly.Companion.postMessage(new AutoSelectItemEvent(typeId, event.index, items.get(event.index)));
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * A thumbnail with a yellow ring when chosen and the download progress over it.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        private final ImageView thumb;
        private final TextView state;
        private final GradientDrawable ring = new GradientDrawable();

        ItemHolder(ViewGroup parent) {
            super(new FrameLayout(parent.getContext()));
            float density = parent.getResources().getDisplayMetrics().density;
            // A 56 dp thumbnail in a row 12 dp taller; at density 3 that is 168 px inside 204 px.
            int size = (int) (56 * density);
            FrameLayout root = (FrameLayout) itemView;
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size + (int) (12 * density)));
            thumb = new ImageView(parent.getContext());
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(thumb, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            state = new TextView(parent.getContext());
            state.setTextColor(Color.WHITE);
            state.setTextSize(10);
            root.addView(state, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ring.setCornerRadius(8 * density);
            ring.setColor(Color.TRANSPARENT);
            // A 2 dp yellow outline with 8 dp rounded corners and a transparent fill, laid over
            // the thumbnail when the item is chosen.
            ring.setStroke((int) (2 * density), Color.parseColor("#FFFFE000"));
        }

        void bind(GameItem item, int position) {
            // Without a thumbnail the image is cleared, so a reused holder does not show the
            // previous item's picture.
            if (item.mGame != null && item.mGame.thumb != null) {
                Glide.with(thumb).load(item.mGame.thumb).into(thumb);
            } else {
                thumb.setImageDrawable(null);
            }
            thumb.setForeground(item.isSelected ? ring : null);
            // Downloading shows the percentage, e.g. "45%"; failed (3) shows "!"; every other
            // state shows nothing.
            if (item.downloadState == 1) {
                state.setText(item.progeress + "%");
            } else if (item.downloadState == 3) {
                state.setText("!");
            } else {
                state.setText("");
            }
            // The listener is set again on each bind and posts this page's category, the bound
            // position and the item.
            itemView.setOnClickListener(v ->
                    Sly.Companion.postMessage(new AutoSelectItemEvent(typeId, position, item)));
        }
    }
}
