/*
 * Shows the expressions that the IExpressionCore service returns for the fragment's type argument,
 * in a five-column grid whose cells are built in code. The adapter reads the fragment's items list
 * and selected index. A tap moves the highlight from the old cell to the new one and posts an
 * ItemClickEvent with the tapped item. The list is refilled each time the view is created, while
 * the selected index is a field and is kept.
 */
package com.bi.minivideo.main.camera.record.expression;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.event.ItemClickEvent;
import com.bi.minivideo.main.expression.IExpressionCore;

import java.util.ArrayList;
import java.util.List;

import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;

/**
 * A page of the expression panel: the expressions of one kind (argument "type_key") in a grid; a
 * tap picks one (ItemClickEvent), which puts it in use.
 */
public class ExpressionComponent extends Fragment {

    private static final String KEY_TYPE = "type_key";
    private final List<GameItem> items = new ArrayList<>();
    /**
     * -1 means no cell is highlighted; only a tap changes it.
     */
    private int selected = -1;

    public static ExpressionComponent newInstance(Bundle bundle) {
        ExpressionComponent component = new ExpressionComponent();
        component.setArguments(bundle);
        return component;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IExpressionCore core = Axis.INSTANCE.getService(IExpressionCore.class);
        // With no arguments, no key or no registered service, the grid stays empty.
        String type = getArguments() == null ? null : getArguments().getString(KEY_TYPE);
        // Cleared first so that a second onCreateView does not add the same expressions twice.
        items.clear();
        if (core != null && type != null) {
            items.addAll(core.getExpressions(type));
        }
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new GridLayoutManager(inflater.getContext(), 5));
        list.setAdapter(new ItemAdapter());
        return list;
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout cell = new LinearLayout(parent.getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // 56 dp in pixels, e.g. 112 px on a screen of density 2.
            int side = (int) (56 * parent.getResources().getDisplayMetrics().density);
            ImageView icon = new ImageView(parent.getContext());
            cell.addView(icon, new LinearLayout.LayoutParams(side, side));
            TextView name = new TextView(parent.getContext());
            name.setTextColor(Color.WHITE);
            cell.addView(name);
            return new ItemHolder(cell, icon, name);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            GameItem item = items.get(position);
            holder.name.setText(item.mGame == null ? "" : item.mGame.name);
            // Holders are reused, so every bind sets both the selected state and the background,
            // not only those of the chosen cell.
            holder.itemView.setSelected(position == selected);
            // The chosen cell gets a translucent white (alpha 0x40) background and the others
            // become transparent.
            holder.itemView.setBackgroundColor(position == selected ? 0x40FFFFFF : Color.TRANSPARENT);
            if (item.mGame != null) {
                com.bi.basesdk.image.ImageLoader.loadImage(item.mGame.thumb, holder.icon);
            }
            // The index is read from the holder when the tap happens, not taken from the bound
            // position, so later moves in the list are taken into account.
            holder.itemView.setOnClickListener(v -> {
                int old = selected;
                selected = holder.getAdapterPosition();
                // On the first tap nothing was highlighted yet; otherwise the old cell is redrawn
                // to drop its background.
                if (old >= 0) {
                    notifyItemChanged(old);
                }
                notifyItemChanged(selected);
                Sly.Companion.postMessage(new ItemClickEvent(items.get(selected)));
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ItemHolder(View itemView, ImageView icon, TextView name) {
            super(itemView);
            this.icon = icon;
            this.name = name;
        }
    }
}
