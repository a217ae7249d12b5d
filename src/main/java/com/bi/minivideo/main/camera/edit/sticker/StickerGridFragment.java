/*
 * Shows stickers in a grid and reports taps to a listener. Items come either from an Integer list
 * passed as an argument or, when that is absent, from the edit activity's view model, which loads
 * categories; the icons of the first sticker-type category are taken and each download is started.
 * The fragment and its adapter share one list instance, so refilling it and calling
 * notifyDataSetChanged redraws the grid. Taps on items that are not yet ready restart their
 * download instead of reaching the listener.
 */
package com.bi.minivideo.main.camera.edit.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bi.baseui.utils.ToastUtil;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.EditActivity;
import com.bi.minivideo.main.camera.edit.model.LocalEffectCategory;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.edit.model.StickerGroupExpandJson;
import com.bi.minivideo.main.camera.edit.viewmodel.ActionResult;
import com.bi.minivideo.main.camera.edit.viewmodel.EffectBrushViewModel;
import com.bi.minivideo.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerGridFragment<T> extends Fragment {

    // The Panel with items to be shown
    private GridView gridView;
    private GridAdapter adapter = null;

    // Text shown while loading
    private TextView loadingText;

    // Click listener
    private OnStickerClickListener stickerClickListener;

    // Data read from arguments or filled by the loader
    private List<T> items;

    // data loader
    private EffectBrushViewModel viewModel;
    /**
     * Argument keys for the preset item list, the sticker data URL and the entrance id passed to
     * the view model.
     */
    private static final String PARAM_STICKER_LIST = "PARAM_STICKER_LIST";
    private static final String PARAM_STICKER_URL = "PARAM_STICKER_URL";
    private static final String PARAM_ENTRANCE_ID = "PARAM_ENTRANCE_ID";

    /**
     * Only a non-empty list whose first element is an Integer is stored, as an integer list; any
     * other list is dropped here, and the grid then fills from the view model. The url and
     * entranceId are always stored.
     */
    public static <T> StickerGridFragment<T> newInstance(@Nullable ArrayList<T> items, int entranceId, String url) {
        Bundle arguments = new Bundle();
        if (items != null && !items.isEmpty() && items.get(0) instanceof Integer) {
            arguments.putIntegerArrayList(PARAM_STICKER_LIST, (ArrayList<Integer>)items);
        }
        arguments.putString(PARAM_STICKER_URL, url);
        arguments.putInt(PARAM_ENTRANCE_ID, entranceId);
        StickerGridFragment<T> fragment = new StickerGridFragment<>();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void initData() {
        EditActivity activity = (EditActivity)getActivity();
        Bundle arguments = getArguments();
        // A non-empty items list means the arguments supplied the items, so no remote load starts;
        // without an activity or arguments nothing loads either.
        if (activity == null || arguments == null || !items.isEmpty()) return;

        String url = arguments.getString(PARAM_STICKER_URL, "http://stickers.example/decal/common");
        // The activity is asked for a view model with this URL and entrance id, which defaults to
        // 2.
        viewModel = activity.getEffectBrushViewModel(arguments.getInt(PARAM_ENTRANCE_ID, 2), url);
        // Bound to the view lifecycle, so load states are delivered only while this fragment's
        // view exists.
        viewModel.getLoadState().observe(getViewLifecycleOwner(), this::onDataLoadChanged);
        viewModel.loadIfNotLoading();
    }

    private void onDataLoadChanged(ActionResult loadState) {
        if (loadState == null) return;
        // 4: loaded, 5: failed, 1: loading
        if (loadState.getState() == 4L){
            // Stays null when no category has the sticker type, in which case the grid is shown
            // empty.
            List<LocalEffectItem> icons = null;
            ArrayList<LocalEffectCategory> categories = viewModel.getCategories();

            // Cleared first so a repeated loaded state replaces the items instead of appending
            // duplicates.
            items.clear();
            // The first category whose extended type is STICKER wins; later sticker categories are
            // ignored.
            for (LocalEffectCategory category : categories) {
                if (category.category.getExtendObj().type == StickerGroupExpandJson.StickerType.STICKER) {
                    icons = category.icons;
                    break;
                }
            }

            if (icons != null) {
                for (LocalEffectItem icon : icons) {
                    // Each icon's download starts as soon as it is listed, so stickers can be
                    // ready before they are tapped.
                    viewModel.downloadEffect(icon);
                    // Unchecked cast: this path assumes T is LocalEffectItem.
                    items.add((T) icon);
                }
            }
            adapter.notifyDataSetChanged();
            loadingText.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else if (loadState.getState() == 5L) {
            loadingText.setVisibility(View.VISIBLE);
            // A positive tips value replaces the default retry message.
            if (loadState.getTips() > 0) {
                loadingText.setText(loadState.getTips());
            } else {
                loadingText.setText(R.string.no_data_click_refresh);
            }
            // In the failed state the text doubles as a retry button.
            loadingText.setOnClickListener(v -> viewModel.loadIfNotLoading());
        } else if (loadState.getState() == 1L) {
            loadingText.setVisibility(View.VISIBLE);
            // Clears the retry handler so taps during loading do not start another load.
            loadingText.setOnClickListener(null);
            loadingText.setText(R.string.loading);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        View contentView = inflater.inflate(R.layout.fragment_sticker_grid, container, false);

        loadingText = contentView.findViewById(R.id.loading_text);
        gridView = contentView.findViewById(R.id.sticker_grid_view);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (stickerClickListener != null) {
                Object item = items.get(position);
                // 5: the effect is ready to use
                if (item instanceof LocalEffectItem && ((LocalEffectItem) item).state != 5) {
                    // An item in any state other than 5 triggers its download and a toast instead
                    // of a click callback; Integer items always pass through to the listener.
                    viewModel.downloadEffect((LocalEffectItem) item);
                    ToastUtil.show(R.string.downloading);
                    return;
                }
                stickerClickListener.onStickerClick(items.get(position), position);
            }
        });

        loadingText.setVisibility(View.GONE);
        // arguments.get returns the stored Integer list, or null when newInstance dropped the
        // list.
        items = arguments != null ? (List<T>) arguments.get(PARAM_STICKER_LIST) : null;
        if (items == null) {
            // item will be set later
            items = new ArrayList<>();
        }
        adapter = new GridAdapter(getContext(), items);
        gridView.setAdapter(adapter);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here because it needs the items list and views set up in onCreateView, plus the
        // view lifecycle owner.
        initData();
    }

    /** Sets the callback for when a grid item is clicked */
    public void setStickerClickListener(OnStickerClickListener listener) {
        this.stickerClickListener = listener;
    }


    /**
     * Adapter over the fragment's items list. Each item is drawn by its runtime type: a
     * LocalEffectItem from its thumb with a placeholder, an Integer via ImageUtils, a Bitmap
     * directly; any other item leaves a recycled view's previous image in place.
     */
    private class GridAdapter extends BaseAdapter {
        private Context context;
        private List<String> items;
        class ViewHolder {
            private ImageView imageView;
        }

        GridAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridAdapter.ViewHolder viewHolder;
            // Inflates a view and caches its ImageView in a ViewHolder tag only for new views;
            // recycled views reuse the tag and skip the lookup.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.simple_gridview_item, parent, false);
                viewHolder = new GridAdapter.ViewHolder();
                viewHolder.imageView = (ImageView)convertView.findViewById(R.id.image_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Object item = getItem(position);
            if (item instanceof LocalEffectItem) {
                ImageUtils.loadImage(viewHolder.imageView, ((LocalEffectItem) item).info.thumb, R.drawable.panel_buffer_image);
            } else if (item instanceof Integer) {
                ImageUtils.loadImage(viewHolder.imageView, (Integer)item);
            } else if (item instanceof Bitmap) {
                viewHolder.imageView.setImageBitmap((Bitmap)item);
            }
            return convertView;
        }
    }

    /** Listener Interface for when a sticker is clicked */
    public interface OnStickerClickListener {
        /**
         * Callback called when a sticker item is clicked
         *
         * @param info The item that was clicked
         * @param position The position of the clicked item
         */
        void onStickerClick(Object info, int position);
    }
}
