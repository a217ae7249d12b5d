/*
 * Shows one picture per pager page, loading each item's text as the picture's address into a
 * fitted drawee view. setData replaces the list, and getItemPosition makes every page rebuild when
 * the data changes.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.duowan.bi.tool.bean.MaterialTextItem;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview pages of an H5 material: one picture per page (the item's text is the picture's
 * address), shown whole.
 */
public class MaterialEditH5PagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<MaterialTextItem> items = new ArrayList<>();

    public MaterialEditH5PagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * @param refresh whether the pager shows the new pages at once
     */
    public void setData(List<MaterialTextItem> data, boolean refresh) {
        // The items are copied, so later changes to the caller's list do not reach the pager; null
        // data leaves the pager empty.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // With refresh false, the caller must notify before the pager next reads the count, since
        // ViewPager rejects a count that changed without notice.
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is its own view, because instantiateItem returns the view.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        SimpleDraweeView imageView = new SimpleDraweeView(context);
        // FIT_CENTER shows the whole picture, and the light grey background fills the margins
        // around it.
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(0xFFF2F2F2);
        ImageSelectorUtil.loadImage(imageView, items.get(position).getText());
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt when the data changes.
        return POSITION_NONE;
    }
}
