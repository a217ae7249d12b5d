/*
 * onCreate reads the Options from the arguments, or defaults when there are none, builds the
 * optional custom thumbnail loader, seeds the selection in multi select, and in camera mode opens
 * the camera once. onCreateView builds the views in code and queries the media store on a
 * background thread, posting the result into resources on the main thread. The Adapter draws from
 * resources, with an optional camera tile in front, while taps, badges and the done label read and
 * change selected. finishWithSelection checks the minimum count, crops images by their index and
 * hands the list to the host.
 */
package com.yy.bimodule.resourceselector.resource;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yy.bimodule.resourceselector.resource.filter.DisplayFilter;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.bimodule.resourceselector.resource.util.DurationFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The resource selector: a grid of the device's pictures and/or videos, newest first, with an
 * optional camera tile. Resources a display filter refuses are left out, those a selectable filter
 * refuses are dimmed. Single select returns on the first tap; multi select returns on done once at
 * least the minimum is chosen. Chosen pictures that have a crop option are cut and scaled to it
 * first. The choice goes to the host (parent fragment or activity) as an OnSelectListener; in
 * MODE_CAMERA the camera opens at once and its photo is the choice.
 */
public class RSBaseFragment extends Fragment {

    /**
     * onActivityResult ignores any result that does not carry this code.
     */
    private static final int REQUEST_CAMERA = 1;

    public interface OnSelectListener {
        void onSelected(ArrayList<LocalResource> selected);
    }

    /**
     * The options travel as a Serializable argument, so they are restored when the fragment is
     * recreated.
     */
    static RSBaseFragment newInstance(ResourceSelectorAPI.Options options) {
        RSBaseFragment fragment = new RSBaseFragment();
        Bundle args = new Bundle();
        args.putSerializable(ResourceSelectorAPI.EXTRA_OPTIONS, options);
        fragment.setArguments(args);
        return fragment;
    }

    private ResourceSelectorAPI.Options options;
    private ImageLoader loader;
    private final List<LocalResource> resources = new ArrayList<>();
    private final ArrayList<LocalResource> selected = new ArrayList<>();
    private TextView doneView;
    private Adapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to default Options rather than failing.
        options = getArguments() == null ? null
                : (ResourceSelectorAPI.Options) getArguments().getSerializable(ResourceSelectorAPI.EXTRA_OPTIONS);
        if (options == null) {
            options = new ResourceSelectorAPI.Options();
        }
        loader = createLoader(options.loader);
        // Only multi select starts from the given selection; in single select any tap replaces the
        // selection and returns at once.
        if (options.multiSelect) {
            selected.addAll(options.selectedResources);
        }
        // Checking savedInstanceState keeps a recreated fragment from opening the camera a second
        // time.
        if (savedInstanceState == null && options.mode == ResourceSelectorAPI.MODE_CAMERA) {
            openCamera();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = buildContent();
        ContentResolver resolver = context().getContentResolver();
        // A one-task executor: calling shutdown right after submitting lets its thread end once
        // the query is done, without cancelling the query.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<LocalResource> found = query(resolver);
            // The list is swapped in whole on the main thread, where the adapter reads it; adapter
            // is already set because buildContent ran first.
            new Handler(Looper.getMainLooper()).post(() -> {
                resources.clear();
                resources.addAll(found);
                adapter.notifyDataSetChanged();
            });
        });
        executor.shutdown();
        return content;
    }

    private Context context() {
        return requireContext();
    }

    /**
     * Both cancel and camera failures end the whole host activity, not just this fragment.
     */
    private void leave() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private ImageLoader createLoader(Class<? extends ImageLoader> cls) {
        // With no loader class, or with Fresco not initialised, this returns null, and the grid
        // then uses plain ImageViews with Glide, because a custom loader draws into a
        // SimpleDraweeView.
        if (cls == null || !Fresco.hasBeenInitialized()) {
            return null;
        }
        try {
            // The class needs a public no-argument constructor; any failure here also falls back
            // to Glide.
            return cls.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    private View buildContent() {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);

        LinearLayout bar = new LinearLayout(context());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        bar.setPadding(pad, pad, pad, pad);
        TextView back = barText(getString(android.R.string.cancel));
        back.setOnClickListener(v -> leave());
        TextView title = barText(options.title == null ? "" : options.title);
        title.setGravity(Gravity.CENTER);
        // doneView is built even in single select, where it is hidden, because updateDone always
        // writes to it.
        doneView = barText("");
        doneView.setOnClickListener(v -> finishWithSelection());
        doneView.setVisibility(options.multiSelect ? View.VISIBLE : View.GONE);
        bar.addView(back);
        // A weight of 1 lets the title take all the space between cancel and done.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(doneView);
        root.addView(bar);

        RecyclerView grid = new RecyclerView(context());
        grid.setLayoutManager(new GridLayoutManager(context(), options.spanCount));
        adapter = new Adapter();
        grid.setAdapter(adapter);
        // Zero height with weight 1 makes the grid fill everything below the bar.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        updateDone();
        return root;
    }

    private TextView barText(String text) {
        TextView view = new TextView(context());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        return view;
    }

    private void updateDone() {
        // Shows, for example, "OK (2/9)" with two chosen out of a maximum of nine.
        doneView.setText(String.format(Locale.getDefault(), "%s (%d/%d)", getString(android.R.string.ok),
                selected.size(), options.maxCount()));
    }

    private boolean showsImages() {
        // Images are shown for every source type except video only.
        return options.sourceType != ResourceSelectorAPI.SOURCE_VIDEO;
    }

    private boolean showsVideos() {
        // Videos are shown for every source type except image only.
        return options.sourceType != ResourceSelectorAPI.SOURCE_IMAGE;
    }

    private List<LocalResource> query(ContentResolver resolver) {
        List<LocalResource> found = new ArrayList<>();
        if (showsImages()) {
            queryInto(resolver, found, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, LocalResource.TYPE_IMAGE);
        }
        if (showsVideos()) {
            queryInto(resolver, found, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, LocalResource.TYPE_VIDEO);
        }
        // Images and videos come from two separate queries, so the merged list is sorted again by
        // file modification time, newest first.
        java.util.Collections.sort(found, (a, b) -> Long.compare(new File(b.path).lastModified(), new File(a.path).lastModified()));
        return found;
    }

    private void queryInto(ContentResolver resolver, List<LocalResource> found, Uri uri, int type) {
        // Columns are read by position: 0 is the path, 1 the size and 2, for videos only, the
        // duration.
        String[] columns = type == LocalResource.TYPE_VIDEO
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};
        try (Cursor cursor = resolver.query(uri, columns, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                LocalResource res = new LocalResource();
                res.path = cursor.getString(0);
                res.length = cursor.getLong(1);
                res.type = type;
                if (type == LocalResource.TYPE_VIDEO) {
                    res.durationMs = cursor.getLong(2);
                }
                // Rows with no path, with no file behind the path, or refused by a display filter
                // are left out.
                if (res.path != null && new File(res.path).isFile() && isDisplayed(res)) {
                    found.add(res);
                }
            }
        } catch (Exception e) {
            // no readable media store: an empty grid
        }
    }

    private boolean isDisplayed(LocalResource res) {
        // Every display filter must accept; an empty filter list shows everything.
        for (DisplayFilter f : options.displayFilters) {
            if (!f.display(res)) {
                return false;
            }
        }
        return true;
    }

    private boolean isEnable(LocalResource res) {
        for (SelectableFilter f : options.filters) {
            if (!f.isEnable(res)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches by path rather than by object, so resources from options.selectedResources or from a
     * new query still match; a null path never matches. The index found is also the badge number
     * minus one.
     */
    private int indexOfSelected(LocalResource res) {
        for (int i = 0; i < selected.size(); i++) {
            if (res.path != null && res.path.equals(selected.get(i).path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A tap on a selected resource removes it without consulting the filters; a new one must pass
     * each filter's selectable check against the current selection.
     */
    private void onResourceClick(LocalResource res) {
        int index = indexOfSelected(res);
        if (index >= 0) {
            selected.remove(index);
        } else {
            for (SelectableFilter f : options.filters) {
                if (!f.selectable(context(), selected, res)) {
                    return;
                }
            }
            // Single select replaces the selection and returns immediately, so the label and grid
            // are not refreshed.
            if (!options.multiSelect) {
                selected.clear();
                selected.add(res);
                finishWithSelection();
                return;
            }
            // With a maximum of 9 and 9 already chosen, the tap only shows "≤ 9".
            if (selected.size() >= options.maxCount()) {
                Toast.makeText(context(), String.format(Locale.getDefault(), "≤ %d", options.maxCount()), Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(res);
        }
        updateDone();
        adapter.notifyDataSetChanged();
    }

    private void finishWithSelection() {
        // At least one is always required: a minSelectCount of 0 still needs one, and a
        // minSelectCount of 3 with two chosen shows "≥ 3" and returns nothing.
        if (selected.size() < Math.max(1, options.minSelectCount)) {
            Toast.makeText(context(), String.format(Locale.getDefault(), "≥ %d", Math.max(1, options.minSelectCount)),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<LocalResource> result = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            LocalResource res = selected.get(i);
            // Crop options are looked up by position in the selection, and only images are cut;
            // videos pass through unchanged.
            ResourceImageCropActivity.CropOption crop = cropOptionAt(i);
            result.add(crop != null && res.type == LocalResource.TYPE_IMAGE
                    ? ResourceImageCropActivity.crop(context(), res, crop, i) : res);
        }
        // A parent fragment is preferred over the activity; if the host does not implement
        // OnSelectListener, no result is delivered.
        Object host = getParentFragment() != null ? getParentFragment() : getActivity();
        if (host instanceof OnSelectListener) {
            ((OnSelectListener) host).onSelected(result);
        }
    }

    /**
     * The i-th picture's own crop option, else the one for all; null for none.
     */
    private ResourceImageCropActivity.CropOption cropOptionAt(int index) {
        // The own option is used when the index lies within cropOptions and its entry is non-null;
        // with two entries, index 3 falls back to options.crop, which may itself be null.
        CropOption own = options.cropOptions != null && index < options.cropOptions.size() ? options.cropOptions.get(index) : null;
        if (own == null) {
            return options.crop;
        }
        // Only the aspect ratio and output size are copied; the mask, maximum length and ratio
        // type are not passed on to the crop.
        ResourceImageCropActivity.CropOption crop = new ResourceImageCropActivity.CropOption();
        crop.aspectX = own.aspectX;
        crop.aspectY = own.aspectY;
        crop.outputX = own.outputX;
        crop.outputY = own.outputY;
        return crop;
    }

    private void openCamera() {
        try {
            // Starting the capture throws when, for example, no app can take a photo; camera mode
            // then leaves, since it has no grid to fall back to.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } catch (Exception e) {
            Toast.makeText(context(), e.getMessage(), Toast.LENGTH_SHORT).show();
            if (options.mode == ResourceSelectorAPI.MODE_CAMERA) {
                leave();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // A cancelled capture, or one that returned no photo, gives null.
        LocalResource res = resultCode == Activity.RESULT_OK ? savePhoto(data) : null;
        // In camera mode the photo becomes the only selection and finishWithSelection still
        // applies the minimum, so a minSelectCount above 1 stops it there.
        if (options.mode == ResourceSelectorAPI.MODE_CAMERA) {
            if (res == null) {
                leave();
                return;
            }
            selected.clear();
            selected.add(res);
            finishWithSelection();
        } else if (res != null) {
            // In grid mode the photo goes first in the grid, as the newest item, and is then
            // treated as a tap: single select returns it at once, while multi select adds it if
            // the filters and the maximum allow.
            resources.add(0, res);
            adapter.notifyDataSetChanged();
            onResourceClick(res);
        }
    }

    // the camera's photo as a file in the cache; null when it gave none
    private LocalResource savePhoto(@Nullable Intent data) {
        if (data == null || data.getExtras() == null) {
            return null;
        }
        // With no output uri given, the capture intent returns a small bitmap under the "data"
        // extra.
        Object photo = data.getExtras().get("data");
        if (!(photo instanceof Bitmap)) {
            return null;
        }
        // The time in the name keeps later photos from overwriting earlier ones in the cache.
        File file = new File(context().getCacheDir(), "rs_camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 95, stream);
        } catch (Exception e) {
            return null;
        }
        return LocalResource.createImageTypeLocalResource(file);
    }

    // the resource in full, over the grid
    private void showPreview(LocalResource res) {
        // A full-screen dialog that closes when the picture is tapped; it always loads with Glide,
        // whatever loader is set.
        Dialog dialog = new Dialog(context(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(context());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(image).load(new File(res.path)).into(image);
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(image);
        dialog.show();
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView badge;
            final TextView duration;

            Holder(FrameLayout cell, ImageView image, TextView badge, TextView duration) {
                super(cell);
                this.image = image;
                this.badge = badge;
                this.duration = duration;
            }
        }

        /**
         * The camera tile appears only when it is asked for and images are shown.
         */
        private boolean cameraTile() {
            return options.showCamera && showsImages();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Cells are squares of screen width divided by span count, for example 1080 / 4 = 270
            // px.
            int side = parent.getResources().getDisplayMetrics().widthPixels / options.spanCount;
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(side, side));
            cell.setPadding(2, 2, 2, 2);
            // A SimpleDraweeView is created only when a custom loader exists, because
            // onBindViewHolder casts to it only in that case.
            ImageView image = loader != null ? new SimpleDraweeView(parent.getContext()) : new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView badge = new TextView(parent.getContext());
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(0xCC3F8CFF);
            badge.setGravity(Gravity.CENTER);
            // The badge fills the top-right quarter of the cell's side.
            cell.addView(badge, new FrameLayout.LayoutParams(side / 4, side / 4, Gravity.TOP | Gravity.END));
            TextView duration = new TextView(parent.getContext());
            duration.setTextColor(Color.WHITE);
            cell.addView(duration, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            return new Holder(cell, image, badge, duration);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Holders are recycled, so the camera tile resets every property that resource cells
            // set: scale, badge, duration, alpha and both listeners.
            if (cameraTile() && position == 0) {
                holder.image.setImageResource(android.R.drawable.ic_menu_camera);
                holder.image.setScaleType(ImageView.ScaleType.CENTER);
                holder.badge.setVisibility(View.GONE);
                holder.duration.setText("");
                holder.itemView.setAlpha(1f);
                holder.itemView.setOnClickListener(v -> openCamera());
                holder.itemView.setOnLongClickListener(null);
                return;
            }
            // When the camera tile takes position 0, each resource sits one position later in the
            // grid.
            LocalResource res = resources.get(cameraTile() ? position - 1 : position);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (loader != null) {
                loader.displayImage(holder.itemView.getContext(), res.path, (SimpleDraweeView) holder.image);
            } else {
                Glide.with(holder.image).load(new File(res.path)).centerCrop().into(holder.image);
            }
            int index = indexOfSelected(res);
            holder.badge.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            // The badge shows the 1-based order of choice: index 0 shows "1".
            holder.badge.setText(String.valueOf(index + 1));
            holder.duration.setText(res.type == LocalResource.TYPE_VIDEO
                    ? DurationFormatter.format(holder.itemView.getContext(), res.durationMs) : "");
            boolean enable = isEnable(res);
            // Resources refused by a selectable filter are dimmed to 0.4 and get no click
            // listener.
            holder.itemView.setAlpha(enable ? 1f : 0.4f);
            holder.itemView.setOnClickListener(enable ? v -> onResourceClick(res) : null);
            // A long press opens the preview only when previewEnabled is set; otherwise any
            // earlier long-press listener is cleared.
            holder.itemView.setOnLongClickListener(options.previewEnabled ? v -> {
                showPreview(res);
                return true;
            } : null);
        }

        @Override
        public int getItemCount() {
            // The count includes the camera tile when it is shown.
            return resources.size() + (cameraTile() ? 1 : 0);
        }
    }
}
