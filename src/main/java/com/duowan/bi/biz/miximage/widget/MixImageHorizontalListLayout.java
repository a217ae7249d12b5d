/*
 * A horizontal strip of tiles built in code: a fixed reset tile, a hint, then up to 60 thumbnails
 * of non-empty files from the DOUTU cache directory, most recently modified first. setActivity
 * calls loadStickers, which rebuilds the thumbnails on every call. All taps go through one
 * listener. The reset tile clears currItem and posts MixImageRefreshEvent. A thumbnail becomes
 * currItem and is posted as a StickerAddEvent with its pixel size read from the file header. The
 * strip reaches the editor only through the default EventBus.
 */
package com.duowan.bi.biz.miximage.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.ebevent.MixImageRefreshEvent;
import com.duowan.bi.ebevent.StickerAddEvent;
import com.duowan.bi.entity.MixImageItem;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The stickers to put on the picture: the emoticons the user used last (the pictures kept in the
 * emoticon cache), newest first, after a "重来" tile that takes every sticker off again. Tapping a
 * sticker asks the editor to add it (StickerAddEvent, with the picture's size); getCurrItem is the
 * sticker tapped last.
 */
public class MixImageHorizontalListLayout extends HorizontalScrollView implements View.OnClickListener {
    /**
     * The cap is applied after sorting, so the 60 newest files are kept and older ones are left
     * out.
     */
    private static final int MAX_STICKERS = 60;

    /**
     * The scroll view's only child; it holds the reset tile, the hint and then the thumbnails, in
     * that order.
     */
    private final LinearLayout itemContainer;
    private final TextView resetTile;
    private final TextView emptyTip;
    private Activity activity;
    private MixImageItem currItem;
    /**
     * Runs parallel to the thumbnail tiles; each tile's tag is the item at the same position here.
     */
    private final List<MixImageItem> items = new ArrayList<>();

    public MixImageHorizontalListLayout(Context context) {
        this(context, null);
    }

    public MixImageHorizontalListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(Color.WHITE);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        itemContainer.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        itemContainer.setPadding(padding, padding, padding, padding);
        addView(itemContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        resetTile = createTextTile("重来");
        itemContainer.addView(resetTile, tileParams());
        emptyTip = new TextView(context);
        emptyTip.setText("用过的表情会出现在这里，可以贴到图上");
        emptyTip.setTextColor(Color.parseColor("#999999"));
        emptyTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipParams.leftMargin = dp(10);
        itemContainer.addView(emptyTip, tipParams);
    }

    private int dp(float value) {
        // Converts dp to pixels and drops the fraction; for example, 8 dp at density 2.0 gives 16
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private LinearLayout.LayoutParams tileParams() {
        // Every tile is a 64 dp square with an 8 dp gap on its right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(64), dp(64));
        params.rightMargin = dp(8);
        return params;
    }

    private TextView createTextTile(String text) {
        TextView tile = new TextView(getContext());
        tile.setText(text);
        tile.setGravity(Gravity.CENTER);
        tile.setTextColor(Color.parseColor("#333333"));
        tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tile.setBackgroundColor(Color.parseColor("#F2F2F2"));
        tile.setOnClickListener(this);
        return tile;
    }

    /** The editor the list belongs to; the stickers are listed then. */
    public void setActivity(Activity activity) {
        this.activity = activity;
        loadStickers();
    }

    /** The sticker tapped last, or null. */
    public MixImageItem getCurrItem() {
        return currItem;
    }

    private void loadStickers() {
        // Walks backwards so that removing a child does not shift the indexes still to be checked.
        // Only the reset tile and the hint survive, so repeated calls do not pile up thumbnails.
        for (int i = itemContainer.getChildCount() - 1; i >= 0; i--) {
            View child = itemContainer.getChildAt(i);
            if (child != resetTile && child != emptyTip) {
                itemContainer.removeViewAt(i);
            }
        }
        items.clear();
        File dir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);
        // A missing cache directory or a failed listing gives null, which leaves the strip with no
        // thumbnails and the hint visible.
        File[] files = dir == null ? null : dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Directories and zero-length files are skipped.
                return file.isFile() && file.length() > 0;
            }
        });
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b before a sorts by descending modification time: a file modified
                    // at 2000 comes before one modified at 1000.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            // Stops at the end of the listing or once 60 items have been made, whichever comes
            // first.
            for (int i = 0; i < files.length && items.size() < MAX_STICKERS; i++) {
                MixImageItem item = new MixImageItem();
                item.type = 0;
                item.url = files[i].getAbsolutePath();
                items.add(item);
                SimpleDraweeView tile = new SimpleDraweeView(getContext());
                tile.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                tile.setBackgroundColor(Color.parseColor("#F2F2F2"));
                tile.setImageURI(Uri.fromFile(files[i]));
                // The tag carries the item to onClick, which has only the view to go on.
                tile.setTag(item);
                tile.setOnClickListener(this);
                itemContainer.addView(tile, tileParams());
            }
        }
        // The hint shows only when no thumbnail was added.
        emptyTip.setVisibility(items.isEmpty() ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == resetTile) {
            currItem = null;
            EventBus.getDefault().post(new MixImageRefreshEvent());
            return;
        }
        // Any clicked view without a MixImageItem tag is ignored.
        Object tag = v.getTag();
        if (!(tag instanceof MixImageItem)) {
            return;
        }
        MixImageItem item = (MixImageItem) tag;
        currItem = item;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, so no pixels are allocated. A file that cannot be decoded leaves
        // the sizes non-positive, and the default sticker size is used instead.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.url, options);
        int width = options.outWidth > 0 ? options.outWidth : MixImageItem.DEFAULT_STICKER_WIDTH;
        int height = options.outHeight > 0 ? options.outHeight : MixImageItem.DEFAULT_STICKER_HEIGHT;
        StatisticsUtil2.onEvent("StickerItemClick");
        EventBus.getDefault().post(new StickerAddEvent(item.url, 0, width, height));
    }
}
