/*
 * A `ViewPager` adapter that shows one image per page and may add one trailing page, built from a
 * resource thumbnail, after the images. Views removed by `destroyItem` go into a pool that
 * `instantiateItem` reuses. `currentView` tracks the page last created or made primary, so that
 * `updateCurrentImg` can change it. `setConfig` supplies the values that decide whether the
 * trailing page appears.
 */
package com.duowan.bi.doutu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.duowan.bi.doutu.view.DouTuHotImgActionPopItemView;
import com.duowan.bi.entity.DouTuHotImg;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DouTuHotImgActionPopAdapter extends PagerAdapter {

    private Context context;
    private List<DouTuHotImg> items;
    /**
     * A pool of page views: `destroyItem` pushes views in and `instantiateItem` takes them out
     * before building a new one.
     */
    private LinkedList<DouTuHotImgActionPopItemView> recycledViews = null;

    /**
     * Set both when a page is created and when it becomes the primary item, so it points to
     * whichever of those happened last.
     */
    private DouTuHotImgActionPopItemView currentView;

    private int mode;

    private int maxCount;
    private int addThreshold;

    public DouTuHotImgActionPopAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        recycledViews = new LinkedList<>();
    }

    public void setConfig(int mode, int maxCount, int addThreshold) {
        this.mode = mode;
        this.maxCount = maxCount;
        this.addThreshold = addThreshold;
    }

    public int getDataCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        recycledViews.add((DouTuHotImgActionPopItemView) object);
    }

    @Override
    public int getCount() {
        // The trailing page appears only while `mode` is at most `addThreshold` and there are
        // fewer than `maxCount` images. For example, mode 1, threshold 2, maxCount 9 and 3 images
        // give 4 pages.
        int limit = mode <= addThreshold && items.size() < maxCount ? 1 : 0;
        return items.size() + limit;
    }

    @NonNull
    @Override
    public DouTuHotImgActionPopItemView instantiateItem(@NonNull ViewGroup container, int position) {
        currentView = recycledViews.size() > 0 ? recycledViews.pop() : null;
        if (currentView == null) {
            currentView = new DouTuHotImgActionPopItemView(context);
        }
        DouTuHotImg image;
        if (position < items.size()) {
            image = items.get(position);
        } else {
            image = new DouTuHotImg();
            image.pic_type = 1;
            image.fthumb = "res://com.duowan.bi/2131231351";
        }
        currentView.bindImage(image);

        container.addView(currentView);
        return currentView;
    }

    public void setItems(List<DouTuHotImg> items) {
        setItems(items, false);
    }

    public void setItems(List<DouTuHotImg> items, boolean clear) {
        // A null list counts as empty. Without `clear`, the new images are added after the
        // existing ones.
        if (items == null) {
            items = new ArrayList<>();
        }
        if (clear) {
            this.items.clear();
        }
        this.items.addAll(items);

        this.notifyDataSetChanged();
    }

    public List<DouTuHotImg> getItems() {
        return this.items == null ? new ArrayList<>() : this.items;
    }

    /**
     * 修改当前图片数据
     */
    public void updateCurrentImg(DouTuHotImg image) {
        if (currentView != null) {
            currentView.updateImage(image);
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = (DouTuHotImgActionPopItemView) object;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning `POSITION_NONE` makes `ViewPager` drop and rebuild every page after
        // `notifyDataSetChanged`, so changed items are always bound again.
        return POSITION_NONE;
    }


}
