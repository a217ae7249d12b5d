/*
 * Shows images grouped by date through SectionedAdapter, which lays out a title per section and
 * rows of numColumns items; this class supplies those two views. Selection lives on the Img
 * objects themselves, so counts and select-all walk every section through allImgs. Each cell's
 * checkbox reports the new selected count to the delete-state listener. deleteSelected edits the
 * section lists in place and hands them back through setSections so the base adapter recounts its
 * rows. Each cell receives the full image list along with its own image.
 */
package com.duowan.bi.me;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.me.bean.Img;
import com.duowan.bi.me.view.LocalEditedImgLayout;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.biger.SectionedAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The saved-images grid: a date title over each day's images, numColumns square cells a row. In
 * delete state a tap selects a cell; otherwise it opens the preview of all images.
 */
public class ImgGridAdapter extends SectionedAdapter<String, Img> {
    /**
     * The same list object given to the base adapter; deleteSelected edits it in place.
     */
    private List<Section<String, Img>> sections;
    private final int numColumns;
    private final int imgSize;
    private boolean deleteState;
    private LocalEditedBrowseActivity.IDeleteState listener;

    /**
     * One listener shared by every cell. It recounts the whole grid on each change instead of
     * tracking a running total.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (listener != null) {
                listener.updateSelectedNumUI(getSelectedCount());
            }
        }
    };

    public ImgGridAdapter(Context context, List<Section<String, Img>> sections, int numColumns, int imgSize) {
        super(context, sections, numColumns);
        this.sections = sections;
        this.numColumns = numColumns;
        this.imgSize = imgSize;
    }

    /**
     * One section a date key, in the map's order.
     */
    public static List<Section<String, Img>> buildSections(HashMap<String, ArrayList<Img>> imgsByDate) {
        // A HashMap has no defined key order, so the sections follow whatever order the map
        // iterates.
        List<Section<String, Img>> list = new ArrayList<>();
        if (imgsByDate != null) {
            for (Map.Entry<String, ArrayList<Img>> entry : imgsByDate.entrySet()) {
                list.add(new Section<String, Img>(entry.getKey(), entry.getValue()));
            }
        }
        return list;
    }

    public void setListener(LocalEditedBrowseActivity.IDeleteState listener) {
        this.listener = listener;
    }

    /**
     * Leaving the delete state drops the selection.
     */
    public void setDeleteState(boolean deleteState) {
        this.deleteState = deleteState;
        if (!deleteState) {
            // The flags are cleared on every image before the redraw, so the cells come back
            // unchecked.
            for (Img img : allImgs()) {
                img.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public int getImgCount() {
        return allImgs().size();
    }

    public int getSelectedCount() {
        int count = 0;
        for (Img img : allImgs()) {
            if (img.isSelected()) {
                count++;
            }
        }
        return count;
    }

    public boolean isAllSelected() {
        int count = getImgCount();
        // An empty grid is never all selected: 0 images gives false rather than 0 == 0.
        return count > 0 && getSelectedCount() == count;
    }

    public void setAllSelected(boolean selected) {
        for (Img img : allImgs()) {
            img.setSelected(selected);
        }
        notifyDataSetChanged();
    }

    /**
     * Deletes the files of the selected images and drops them, and days left empty, from the grid.
     * Returns how many selected images could not be deleted; they stay selected.
     */
    public int deleteSelected() {
        int failed = 0;
        Iterator<Section<String, Img>> sectionIterator = sections.iterator();
        while (sectionIterator.hasNext()) {
            Section<String, Img> section = sectionIterator.next();
            Iterator<Img> iterator = section.items.iterator();
            while (iterator.hasNext()) {
                Img img = iterator.next();
                if (!img.isSelected()) {
                    continue;
                }
                File file = new File(img.getPath());
                // A file that is already gone counts as deleted. For example, with 3 selected, one
                // file missing and one delete failing, 2 are dropped and 1 is returned.
                if (!file.exists() || file.delete()) {
                    // Removing through the iterator is what allows dropping items while looping
                    // over them.
                    iterator.remove();
                } else {
                    failed++;
                }
            }
            if (section.items.isEmpty()) {
                // A day left with no images loses its title row too.
                sectionIterator.remove();
            }
        }
        // Passes back the same, now edited list so the base adapter rebuilds its row mapping.
        setSections(sections);
        if (listener != null) {
            // The remaining selected count equals the images whose delete failed.
            listener.updateSelectedNumUI(getSelectedCount());
        }
        return failed;
    }

    private List<Img> allImgs() {
        List<Img> imgs = new ArrayList<>();
        if (sections != null) {
            for (Section<String, Img> section : sections) {
                imgs.addAll(section.items);
            }
        }
        return imgs;
    }

    @Override
    protected View getSectionView(String section, View convertView, ViewGroup parent) {
        TextView titleView = (TextView) convertView;
        if (titleView == null) {
            titleView = new TextView(context);
            titleView.setTextSize(13);
            titleView.setTextColor(0xff666666);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            // Converts 10 dp to pixels. Side and top padding is 10 dp, and the bottom is 5 dp.
            int padding = DensityUtil.toPx(10f);
            titleView.setPadding(padding, padding, padding, DensityUtil.toPx(5f));
        }
        titleView.setText(section);
        return titleView;
    }

    @Override
    protected View getRowView(List<Img> rowItems, View convertView, ViewGroup parent) {
        LinearLayout rowLayout = (LinearLayout) convertView;
        if (rowLayout == null) {
            rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            int padding = DensityUtil.toPx(3f);
            rowLayout.setPadding(padding, padding, padding, 0);
            for (int i = 0; i < numColumns; i++) {
                LocalEditedImgLayout cell = new LocalEditedImgLayout(context);
                // Square cells of imgSize with equal left and right margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgSize, imgSize);
                params.leftMargin = padding;
                params.rightMargin = padding;
                rowLayout.addView(cell, params);
            }
        }
        // A copy of every section's images, built on each row bind, which each cell receives with
        // its own image.
        List<Img> imgs = allImgs();
        for (int i = 0; i < numColumns; i++) {
            LocalEditedImgLayout cell = (LocalEditedImgLayout) rowLayout.getChildAt(i);
            if (i < rowItems.size()) {
                cell.setVisibility(View.VISIBLE);
                // The listener is set after binding, so binding a cell is not taken for a tap.
                cell.setCheckedListener(null);
                cell.setState(deleteState);
                cell.bindImg(imgs, rowItems.get(i));
                cell.setCheckedListener(checkedListener);
            } else {
                // Cells past the row's items are hidden. For example, 5 images in 3 columns hide
                // one cell in the second row.
                cell.setVisibility(View.INVISIBLE);
            }
        }
        return rowLayout;
    }
}
