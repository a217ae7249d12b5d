/*
 * Binds one row of up to four hot images from a page of items, hiding the whole row when the page
 * is empty. Each filled or empty cell is bound with the current search keyword and its column
 * number. Every cell gets the touch and click listeners inherited from the parent adapter. The
 * method returns how many items the row holds.
 */
package com.duowan.bi.floatwindow.adapter;

import android.content.Context;
import android.view.View;

import com.duowan.bi.BaseFragment;
import com.duowan.bi.entity.DouTuHotImg;

import java.util.List;

public class FloatWinHotDoutuAdapter extends FloatWinDoutuAdapter {
    /**
     * Passed to every cell on each bind. It stays null until setKeyword is called, and a new value
     * only reaches rows that are bound after the change.
     */
    private String keyword;

    public FloatWinHotDoutuAdapter(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Returns the page size: 0 when the row is hidden, otherwise the number of images read from
     * the page.
     */
    @Override
    protected int bindRow(int pageIndex, ViewHolder itemHolder) {
        DouTuHotImg img1 = null;
        DouTuHotImg img2 = null;
        DouTuHotImg img3 = null;
        DouTuHotImg img4 = null;

        // fetch data for this row
        List<DouTuHotImg> pageList = getPageItems(pageIndex);
        if (pageList == null || pageList.size() == 0) {
            itemHolder.rootView.setVisibility(View.GONE);
            return 0;
        } else {
            itemHolder.rootView.setVisibility(View.VISIBLE);
        }

        int size = pageList.size();
        // The cases fall through on purpose. For a size of 3, img3, img2 and img1 are filled and
        // img4 stays null, so the fourth cell is bound with null.
        switch (size) {
            case 4:
                img4 = pageList.get(3);
            case 3:
                img3 = pageList.get(2);
            case 2:
                img2 = pageList.get(1);
            case 1:
                img1 = pageList.get(0);
        }
        // check visibility and bind data
        itemHolder.itemLayout0.bindWithKey(img1, keyword, 0);
        itemHolder.itemLayout1.bindWithKey(img2, keyword, 1);
        itemHolder.itemLayout2.bindWithKey(img3, keyword, 2);
        itemHolder.itemLayout3.bindWithKey(img4, keyword, 3);

        // touchListener and itemClickListener are fields of FloatWinDoutuAdapter. They are set
        // again on each bind, so recycled rows always carry the current listeners.
        itemHolder.itemLayout0.setOnTouchListener(touchListener);
        itemHolder.itemLayout1.setOnTouchListener(touchListener);
        itemHolder.itemLayout2.setOnTouchListener(touchListener);
        itemHolder.itemLayout3.setOnTouchListener(touchListener);

        itemHolder.itemLayout0.setOnItemClickListener(itemClickListener);
        itemHolder.itemLayout1.setOnItemClickListener(itemClickListener);
        itemHolder.itemLayout2.setOnItemClickListener(itemClickListener);
        itemHolder.itemLayout3.setOnItemClickListener(itemClickListener);

        return size;
    }

}
