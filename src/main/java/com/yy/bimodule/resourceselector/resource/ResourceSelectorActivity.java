package com.yy.bimodule.resourceselector.resource;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.bimodule.resourceselector.resource.util.DurationFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * The resource selector: a grid of the device's pictures and/or videos, newest first, with an
 * optional camera tile. Resources a filter refuses are dimmed. Single select returns on the first
 * tap; multi select returns on done once at least the minimum is chosen. Chosen pictures that have
 * a crop option are cut and scaled to it first.
 */
public class ResourceSelectorActivity extends FragmentActivity {

    private static final int REQUEST_CAMERA = 1;
    private static final int COLUMNS = 4;

    private ResourceSelectorAPI.Options options;
    private ImageLoader loader;
    private final List<LocalResource> resources = new ArrayList<>();
    private final ArrayList<LocalResource> selected = new ArrayList<>();
    private TextView doneView;
    private Adapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = (ResourceSelectorAPI.Options) getIntent().getSerializableExtra(ResourceSelectorAPI.EXTRA_OPTIONS);
        if (options == null) {
            options = new ResourceSelectorAPI.Options();
        }
        loader = createLoader(options.loader);
        if (options.multiSelect) {
            selected.addAll(options.selectedResources);
        }
        setContentView(buildContent());
        Executors.newSingleThreadExecutor().execute(() -> {
            List<LocalResource> found = query();
            new Handler(Looper.getMainLooper()).post(() -> {
                resources.clear();
                resources.addAll(found);
                adapter.notifyDataSetChanged();
            });
        });
    }

    private ImageLoader createLoader(Class<? extends ImageLoader> cls) {
        if (cls == null || !Fresco.hasBeenInitialized()) {
            return null;
        }
        try {
            return cls.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    private View buildContent() {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        bar.setPadding(pad, pad, pad, pad);
        TextView back = barText(getString(android.R.string.cancel));
        back.setOnClickListener(v -> finish());
        TextView title = barText(options.title == null ? "" : options.title);
        title.setGravity(Gravity.CENTER);
        doneView = barText("");
        doneView.setOnClickListener(v -> finishWithSelection());
        doneView.setVisibility(options.multiSelect ? View.VISIBLE : View.GONE);
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(doneView);
        root.addView(bar);

        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        adapter = new Adapter();
        grid.setAdapter(adapter);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        updateDone();
        return root;
    }

    private TextView barText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        return view;
    }

    private void updateDone() {
        doneView.setText(String.format(Locale.getDefault(), "%s (%d/%d)", getString(android.R.string.ok),
                selected.size(), options.maxCount()));
    }

    private boolean showsImages() {
        return options.sourceType != ResourceSelectorAPI.SOURCE_VIDEO;
    }

    private boolean showsVideos() {
        return options.sourceType != ResourceSelectorAPI.SOURCE_IMAGE;
    }

    private List<LocalResource> query() {
        List<LocalResource> found = new ArrayList<>();
        if (showsImages()) {
            queryInto(found, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, LocalResource.TYPE_IMAGE);
        }
        if (showsVideos()) {
            queryInto(found, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, LocalResource.TYPE_VIDEO);
        }
        java.util.Collections.sort(found, (a, b) -> Long.compare(new File(b.path).lastModified(), new File(a.path).lastModified()));
        return found;
    }

    private void queryInto(List<LocalResource> found, Uri uri, int type) {
        String[] columns = type == LocalResource.TYPE_VIDEO
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};
        try (Cursor cursor = getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                LocalResource res = new LocalResource();
                res.path = cursor.getString(0);
                res.length = cursor.getLong(1);
                res.type = type;
                if (type == LocalResource.TYPE_VIDEO) {
                    res.durationMs = cursor.getLong(2);
                }
                if (res.path != null && new File(res.path).isFile()) {
                    found.add(res);
                }
            }
        } catch (Exception e) {
            // no readable media store: an empty grid
        }
    }

    private boolean isEnable(LocalResource res) {
        for (SelectableFilter f : options.filters) {
            if (!f.isEnable(res)) {
                return false;
            }
        }
        return true;
    }

    private int indexOfSelected(LocalResource res) {
        for (int i = 0; i < selected.size(); i++) {
            if (res.path != null && res.path.equals(selected.get(i).path)) {
                return i;
            }
        }
        return -1;
    }

    private void onResourceClick(LocalResource res) {
        int index = indexOfSelected(res);
        if (index >= 0) {
            selected.remove(index);
        } else {
            for (SelectableFilter f : options.filters) {
                if (!f.selectable(this, selected, res)) {
                    return;
                }
            }
            if (!options.multiSelect) {
                selected.clear();
                selected.add(res);
                finishWithSelection();
                return;
            }
            if (selected.size() >= options.maxCount()) {
                Toast.makeText(this, String.format(Locale.getDefault(), "≤ %d", options.maxCount()), Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(res);
        }
        updateDone();
        adapter.notifyDataSetChanged();
    }

    private void finishWithSelection() {
        if (selected.size() < Math.max(1, options.minSelectCount)) {
            Toast.makeText(this, String.format(Locale.getDefault(), "≥ %d", Math.max(1, options.minSelectCount)),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<LocalResource> result = new ArrayList<>();
        for (int i = 0; i < selected.size(); i++) {
            LocalResource res = selected.get(i);
            CropOption crop = options.cropOptions != null && i < options.cropOptions.size() ? options.cropOptions.get(i) : null;
            result.add(crop != null && res.type == LocalResource.TYPE_IMAGE ? cropped(res, crop, i) : res);
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra(ResourceSelectorAPI.EXTRA_RESULT, result));
        finish();
    }

    /**
     * The picture cut to the crop option's aspect ratio around its centre and scaled to its output
     * size; the picture itself when it cannot be read or the option gives no size.
     */
    private LocalResource cropped(LocalResource res, CropOption crop, int index) {
        if (crop.aspectX <= 0 || crop.aspectY <= 0) {
            return res;
        }
        Bitmap src = BitmapFactory.decodeFile(res.path);
        if (src == null) {
            return res;
        }
        float aspect = crop.aspectX / (float) crop.aspectY;
        int w = src.getWidth();
        int h = src.getHeight();
        int cw = w;
        int ch = Math.round(w / aspect);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * aspect);
        }
        Bitmap cut = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        int ow = crop.outputX > 0 ? crop.outputX : cw;
        int oh = crop.outputY > 0 ? crop.outputY : ch;
        Bitmap out = Bitmap.createScaledBitmap(cut, ow, oh, true);
        File file = new File(getCacheDir(), "rs_crop_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        } catch (Exception e) {
            return res;
        }
        LocalResource copy = new LocalResource();
        copy.path = file.getAbsolutePath();
        copy.type = res.type;
        copy.length = file.length();
        return copy;
    }

    private void openCamera() {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Object photo = data.getExtras().get("data");
        if (!(photo instanceof Bitmap)) {
            return;
        }
        File file = new File(getCacheDir(), "rs_camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 95, stream);
        } catch (Exception e) {
            return;
        }
        LocalResource res = new LocalResource();
        res.path = file.getAbsolutePath();
        res.type = LocalResource.TYPE_IMAGE;
        res.length = file.length();
        resources.add(0, res);
        onResourceClick(res);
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

        private boolean cameraTile() {
            return options.showCamera && showsImages();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int side = parent.getResources().getDisplayMetrics().widthPixels / COLUMNS;
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(side, side));
            cell.setPadding(2, 2, 2, 2);
            ImageView image = loader != null ? new SimpleDraweeView(parent.getContext()) : new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView badge = new TextView(parent.getContext());
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(0xCC3F8CFF);
            badge.setGravity(Gravity.CENTER);
            cell.addView(badge, new FrameLayout.LayoutParams(side / 4, side / 4, Gravity.TOP | Gravity.END));
            TextView duration = new TextView(parent.getContext());
            duration.setTextColor(Color.WHITE);
            cell.addView(duration, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
            return new Holder(cell, image, badge, duration);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            if (cameraTile() && position == 0) {
                holder.image.setImageResource(android.R.drawable.ic_menu_camera);
                holder.image.setScaleType(ImageView.ScaleType.CENTER);
                holder.badge.setVisibility(View.GONE);
                holder.duration.setText("");
                holder.itemView.setAlpha(1f);
                holder.itemView.setOnClickListener(v -> openCamera());
                return;
            }
            LocalResource res = resources.get(cameraTile() ? position - 1 : position);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (loader != null) {
                loader.displayImage(holder.itemView.getContext(), res.path, (SimpleDraweeView) holder.image);
            } else {
                Glide.with(holder.image).load(new File(res.path)).centerCrop().into(holder.image);
            }
            int index = indexOfSelected(res);
            holder.badge.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            holder.badge.setText(String.valueOf(index + 1));
            holder.duration.setText(res.type == LocalResource.TYPE_VIDEO
                    ? DurationFormatter.format(holder.itemView.getContext(), res.durationMs) : "");
            boolean enable = isEnable(res);
            holder.itemView.setAlpha(enable ? 1f : 0.4f);
            holder.itemView.setOnClickListener(enable ? v -> onResourceClick(res) : null);
        }

        @Override
        public int getItemCount() {
            return resources.size() + (cameraTile() ? 1 : 0);
        }
    }
}
