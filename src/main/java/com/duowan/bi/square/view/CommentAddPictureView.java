/*
 * Keeps the list of added paths as the only state and rebuilds every child view from it in
 * refresh, which runs after each change. Changes come from setPictureList, addPicture, a tile's ×
 * or clearPictures, and each goes through onPicturesChanged, which redraws and reports the new
 * count to the listener. The add tile hands the current paths to the selector as already chosen,
 * so the user edits the whole set. Until init supplies an activity, a tap on the add tile only
 * records the time.
 */
package com.duowan.bi.square.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralavo.commonutil.util.Method;
import com.dralavo.davinci.ImageSelectorLoader;
import com.duowan.bi.view.DensityUtil2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.util.ArrayList;

/**
 * The picture panel of a comment input: the pictures added so far (the × on one removes it) and
 * an add tile, shown while fewer than the limit are added, that opens the picture selector with
 * request code 3889. The host activity hands the chosen paths back through setPictureList.
 */
public class CommentAddPictureView extends LinearLayout {
    /**
     * When the add tile was last tapped (System.currentTimeMillis), 0 before.
     */
    public long addPicBtnClickTime;

    /**
     * Paths in the order added; setPictureList and addPicture keep it at most maxCount long, but
     * setMaxCount does not trim it and only changes whether the add tile shows.
     */
    private final ArrayList<String> pictures = new ArrayList<>();
    private Activity activity;
    private TextView picNumView;
    /**
     * With the default of 1 the selector opens in single-select mode, since multiSelect is
     * maxCount > 1.
     */
    private int maxCount = 1;
    private Method.Func1<Integer, Void> onPicNumChangeListener;

    public CommentAddPictureView(Context context) {
        this(context, null);
    }

    public CommentAddPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int padding = DensityUtil2.dp2px(10);
        setPadding(padding, padding, padding, padding);
        // Draws the add tile at once, so the view works before init; the counter is only touched
        // once init has supplied picNumView.
        refresh();
    }

    /**
     * activity opens the selector and receives its result; picNumView shows how many pictures are
     * added (gone when none).
     */
    public void init(Activity activity, TextView picNumView) {
        this.activity = activity;
        this.picNumView = picNumView;
        refresh();
    }

    public void setOnPicNumChangeListener(Method.Func1<Integer, Void> listener) {
        this.onPicNumChangeListener = listener;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        refresh();
    }

    public boolean hasPictures() {
        return !pictures.isEmpty();
    }

    public ArrayList<String> getPictures() {
        // A copy, so callers cannot change the list without going through the methods that redraw.
        return new ArrayList<>(pictures);
    }

    /**
     * The chosen pictures replace the added ones; those beyond the limit are dropped.
     */
    public void setPictureList(ArrayList<String> pictureList) {
        pictures.clear();
        if (pictureList != null) {
            // Stops at maxCount: with maxCount 3 and five chosen paths, the first three are kept.
            for (int i = 0; i < pictureList.size() && pictures.size() < maxCount; i++) {
                pictures.add(pictureList.get(i));
            }
        }
        // Runs for a null list too, so the listener then hears a count of 0.
        onPicturesChanged();
    }

    /** Adds one chosen picture (while fewer than the limit are added). */
    public void addPicture(String path) {
        // A null path or a full panel is ignored, yet the panel still redraws and the listener
        // still hears the unchanged count.
        if (path != null && pictures.size() < maxCount) {
            pictures.add(path);
        }
        onPicturesChanged();
    }

    public void clearPictures() {
        pictures.clear();
        onPicturesChanged();
    }

    public void clear() {
        clearPictures();
    }

    private void onPicturesChanged() {
        refresh();
        if (onPicNumChangeListener != null) {
            onPicNumChangeListener.invoke(pictures.size());
        }
    }

    private void refresh() {
        // Every call discards and recreates all tiles, so each × and image refers to the current
        // list.
        removeAllViews();
        int side = DensityUtil2.dp2px(70);
        int gap = DensityUtil2.dp2px(8);
        for (int i = 0; i < pictures.size(); i++) {
            final String path = pictures.get(i);
            FrameLayout itemView = new FrameLayout(getContext());
            SimpleDraweeView picView = new SimpleDraweeView(getContext());
            // Paths are local files, shown through a file uri.
            picView.setImageURI(Uri.fromFile(new File(path)));
            itemView.addView(picView, new FrameLayout.LayoutParams(side, side));
            TextView deleteView = new TextView(getContext());
            deleteView.setText("×");
            deleteView.setTextColor(0xffffffff);
            deleteView.setBackgroundColor(0x80000000);
            deleteView.setGravity(Gravity.CENTER);
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by value: if the same path was added twice, its first occurrence
                    // goes.
                    pictures.remove(path);
                    onPicturesChanged();
                }
            });
            int deleteSide = DensityUtil2.dp2px(20);
            itemView.addView(deleteView, new FrameLayout.LayoutParams(deleteSide, deleteSide, Gravity.TOP | Gravity.RIGHT));
            LayoutParams lp = new LayoutParams(side, side);
            lp.rightMargin = gap;
            addView(itemView, lp);
        }
        // The add tile shows only below the limit; with maxCount 1 and one picture, the panel
        // holds just that picture.
        if (pictures.size() < maxCount) {
            TextView addView = new TextView(getContext());
            addView.setText("+");
            addView.setTextSize(30f);
            addView.setTextColor(0xff999999);
            addView.setBackgroundColor(0xfff5f5f5);
            addView.setGravity(Gravity.CENTER);
            addView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the selector opens, so the host can read when the last tap
                    // happened.
                    addPicBtnClickTime = System.currentTimeMillis();
                    openSelector();
                }
            });
            addView(addView, new LayoutParams(side, side));
        }
        if (picNumView != null) {
            picNumView.setText(String.valueOf(pictures.size()));
            // The counter is hidden at 0 and shown with the count for any picture.
            picNumView.setVisibility(pictures.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void openSelector() {
        // Without init there is no activity to start the selector from.
        if (activity == null) {
            return;
        }
        // The current pictures go in as already chosen images, so the selector returns the full
        // new set rather than only additions.
        ArrayList<LocalResource> selected = new ArrayList<>();
        for (String path : pictures) {
            LocalResource resource = new LocalResource();
            resource.path = path;
            resource.type = LocalResource.TYPE_IMAGE;
            selected.add(resource);
        }
        ResourceSelectorAPI.with(activity)
                .loader(ImageSelectorLoader.class)
                .sourceType(ResourceSelectorAPI.SOURCE_IMAGE)
                .multiSelect(maxCount > 1)
                .maxSelectCount(maxCount)
                .selectedResources(selected)
                .requestCode(3889)
                .start();
    }
}
