/*
 * Lays the user's stickers out three per row: each list row is one RowHolder with three cells, and
 * each cell stores its flat index row * 3 + column for clicks and selection. Selection lives in
 * the activity's selectedPositions plus a local allSelected flag. getView redraws a row by binding
 * images, clearing selection marks, then reapplying them. deleteSelected removes files and items
 * for the selected indices and drives the activity's buttons and edit mode.
 */
package com.duowan.bi.doutu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.doutu.view.EmoticonCornerImgLayout;
import com.duowan.bi.ebevent.FloatWindowResetEvent;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.floatwindow.FloatWinDataHelper;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.view.ToastUtil;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户制作的表情列表的adapter，每行显示三个表情
 */
public class UserDouTuListAdapter extends BaseListAdapter<DouTuHotImg> {
    /** 每一个Item宽/高 */
    private final int itemSize;
    /** Item间隔 */
    private final int itemMargin;
    /**
     * Owner of selectedPositions and of the delete, select-all and edit-mode controls this adapter
     * updates.
     */
    private UserDouTuActivity activity;

    private OnEmoticonItemClickListener itemClickListener;

    // 管理模式
    private boolean editMode = false;
    /**
     * When set, every cell is drawn selected without consulting selectedPositions.
     */
    private boolean allSelected = false;

    /**
     * With a 1080-pixel-wide screen where 10dp is 30 pixels, itemSize is (1080 - 4 * 30) / 3 =
     * 320.
     */
    public UserDouTuListAdapter(UserDouTuActivity activity) {
        super(activity);
        this.activity = activity;
        // 每个Item左侧有 10dp 的间隔
        itemMargin = ScreenUtil.dip2px(context, 10.0F);
        // 屏幕宽度减去4个间隔后三等分
        itemSize = (context.getResources().getDisplayMetrics().widthPixels - 4 * itemMargin) / 3;
    }

    /**
     * Marks the cell selected exactly when its index appears in selectedPositions, found by a
     * linear scan.
     */
    private void refreshItemSelected(EmoticonCornerImgLayout layout) {
        boolean isSelected = false;
        for (int i=0; i<activity.selectedPositions.size(); i++){
            if (activity.selectedPositions.get(i)==layout.getIndex()){
                isSelected = true;
                break;
            }
        }
        if (isSelected){
            layout.setItemSelectedState(true);
        } else {
            layout.setItemSelectedState(false);
        }
    }

    /**
     * 刷新被选择item的状态
     */
    private void updateItemSelectState(RowHolder holder) {
        if (allSelected) {
            holder.leftItem.setItemSelectedState(allSelected);
            holder.middleItem.setItemSelectedState(allSelected);
            holder.rightItem.setItemSelectedState(allSelected);
        } else {
            refreshItemSelected(holder.leftItem);
            refreshItemSelected(holder.middleItem);
            refreshItemSelected(holder.rightItem);
        }
    }

    /**
     * Number of images, whereas getCount returns rows.
     */
    public int getImageCount() {
        return items.size();
    }

    @Override
    public int getCount() {
        // Rows rounded up: 7 images give ceil(7 / 3.0) = 3 rows.
        return items == null ? 0 : (int)Math.ceil(items.size() / 3.0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView != null) {
            holder = (RowHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.user_doutu_list_item_layout, parent, false);
            holder = new RowHolder(convertView, itemSize, itemMargin);
            convertView.setTag(holder);
        }

        // Order matters: bindRow sets images and indices, updateSelectButtons then clears every
        // mark in edit mode, and updateItemSelectState restores the marks last.
        setPlaceholders(holder);
        bindRow(position, holder);
        updateSelectButtons(holder);
        updateItemSelectState(holder);

        return convertView;
    }

    /**
     * Gives all three cells the same square size and left margin.
     */
    private class RowHolder {
        View rootView;
        EmoticonCornerImgLayout leftItem;
        EmoticonCornerImgLayout middleItem;
        EmoticonCornerImgLayout rightItem;

        public RowHolder(View rowView, int baseItemSize, int leftMargin) {
            this.rootView = rowView;
            leftItem = (EmoticonCornerImgLayout)rowView.findViewById(R.id.emoticon0);
            middleItem = (EmoticonCornerImgLayout)rowView.findViewById(R.id.emoticon1);
            rightItem = (EmoticonCornerImgLayout)rowView.findViewById(R.id.emoticon2);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(baseItemSize, baseItemSize);
            params.leftMargin = leftMargin;

            leftItem.setLayoutParams(params);
            middleItem.setLayoutParams(params);
            rightItem.setLayoutParams(params);
        }
    }

    /**
     * 点击事件
     */
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                EmoticonCornerImgLayout imgLayout = (EmoticonCornerImgLayout)view;
                // The cell's stored index addresses the flat items list, so the listener receives
                // the matching image and position.
                int index = imgLayout.getIndex();
                itemClickListener.emoticonClick(imgLayout, items.get(index), index);
            }
        }
    };

    /**
     * 根据行号获取该行的表情
     * @param row 行号
     * @return 表情数组
     */
    protected List<DouTuHotImg> getRowImages(int row) {
        // Returns a view backed by items; for example row 2 of 7 images spans index 6 up to 7, one
        // image, because the last row ends at items.size().
        if (row >= getCount()) return null;
        int startIndex = row * 3;
        int endIndex = row == (getCount() - 1) ? items.size() : (row + 1) * 3;
        return items.subList(startIndex, endIndex);
    }

    private void setPlaceholders(RowHolder holder) {
        holder.leftItem.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        holder.middleItem.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        holder.rightItem.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        allSelected = false;
        notifyDataSetChanged();
    }

    private void updateSelectButtons(RowHolder holder) {
        if (editMode) {
            holder.leftItem.setItemSelectedBtnVisibility(View.VISIBLE);
            holder.leftItem.setItemSelectedState(false);
            holder.middleItem.setItemSelectedBtnVisibility(View.VISIBLE);
            holder.middleItem.setItemSelectedState(false);
            holder.rightItem.setItemSelectedBtnVisibility(View.VISIBLE);
            holder.rightItem.setItemSelectedState(false);
        } else {
            holder.leftItem.setItemSelectedBtnVisibility(View.GONE);
            holder.middleItem.setItemSelectedBtnVisibility(View.GONE);
            holder.rightItem.setItemSelectedBtnVisibility(View.GONE);
        }
    }

    /**
     * Hides the row when it has no images and returns how many images were bound.
     */
    protected int bindRow(int row, RowHolder holder) {
        List<DouTuHotImg> images = getRowImages(row);
        if (images == null || images.size() == 0) {
            holder.rootView.setVisibility(View.GONE);
            return 0;
        }
        holder.rootView.setVisibility(View.VISIBLE);
        final int imagesSize = images.size();
        DouTuHotImg leftItem = null, middleItem = null, rightItem = null;

        // Cleared first so cells without an image in this row stay unclickable after view reuse.
        holder.leftItem.setOnClickListener(null);
        holder.middleItem.setOnClickListener(null);
        holder.rightItem.setOnClickListener(null);
        // Cases fall through: three images bind right, middle and left, two bind middle and left,
        // and one binds only left.
        switch (imagesSize) {
            case 3:
                rightItem = images.get(2);
                holder.rightItem.setOnClickListener(itemClickHandler);
                refreshItemSelected(holder.rightItem);
            case 2:
                middleItem = images.get(1);
                holder.middleItem.setOnClickListener(itemClickHandler);
                refreshItemSelected(holder.middleItem);
            case 1:
                leftItem = images.get(0);
                holder.leftItem.setOnClickListener(itemClickHandler);
                refreshItemSelected(holder.leftItem);
                break;
        }
        if (leftItem == null) {
            // 由于视图复用机制，可能导致上一次的数据在这里没有重置，所以这里显式地设置下
            holder.leftItem.setDataWithIndex(null, row * 3 + 0);
        } else {
            holder.leftItem.setDataWithIndex(getImagePath(leftItem), row * 3 + 0);
        }

        if (middleItem == null) {
            // 由于视图复用机制，可能导致上一次的数据在这里没有重置，所以这里显式地设置下
            holder.middleItem.setDataWithIndex(null, row * 3 + 1);
        } else {
            holder.middleItem.setDataWithIndex(getImagePath(middleItem), row * 3 + 1);
        }

        if (rightItem == null) {
            // 由于视图复用机制，可能导致上一次的数据在这里没有重置，所以这里显式地设置下
            holder.rightItem.setDataWithIndex(null, row * 3 + 2);
        } else {
            holder.rightItem.setDataWithIndex(getImagePath(rightItem), row * 3 + 2);
        }

        return imagesSize;
    }

    public void deleteSelected() {
        // 删除前先按照下标从大到小排好
        Collections.sort(activity.selectedPositions, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                if (lhs > rhs) {
                    return -1;
                } else if (lhs < rhs) {
                    return 1;
                }
                return 0;
            }
        });
        // Descending order keeps later removals valid: for selection [1, 4], removing 4 first
        // leaves index 1 in place, whereas removing 1 first would shift the old index 4 to 3.
        for (int i=0; i<activity.selectedPositions.size(); i++){
            int index = activity.selectedPositions.get(i);
            File file;
            if (items.get(index).pic_type == 2) {
                file = new File(items.get(index).fgif_thumb);
            } else {
                file = new File(items.get(index).fthumb);
            }
            // An item is removed only when its file still exists as a regular file; otherwise it
            // stays in the list.
            if (file.isFile() && file.exists()) {
                items.remove(index);
                file.delete();
                FloatWinDataHelper.removeHotImg(file.getAbsolutePath());
            }
        }
        EventBus.getDefault().post(new FloatWindowResetEvent(0));
        // The count is taken from selectedPositions before it is cleared.
        ToastUtil.show("成功删除" + String.valueOf(activity.selectedPositions.size()) + "个表情~");
        if (activity.selectedPositions != null) {
            activity.selectedPositions.clear();
        }
        // 如果删除之后集合是空的，则返回主界面。
        if (items.size() == 0) {
            activity.exitEditMode();
        } else {
            activity.setSelectAllState(false);
            activity.updateDeleteButton(0);
        }

        notifyDataSetChanged();
    }

    /**
     * Rebuilds selectedPositions as every index from 0 to size - 1, or as empty, then shows the
     * matching delete count.
     */
    public void selectAll(boolean select) {
        allSelected = select;;
        notifyDataSetChanged();
        activity.selectedPositions.clear();
        if (allSelected) {
            for (int i=0; i<items.size(); i++) {
                activity.selectedPositions.add(i);
            }
        }
        activity.updateDeleteButton(activity.selectedPositions.size());
    }

    /**
     * pic_type 2 uses the gif thumbnail and 1 the plain thumbnail; any other type or a null image
     * yields null.
     */
    public String getImagePath(DouTuHotImg img) {
        if (img != null) {
            if (img.pic_type == 2) {
                return img.fgif_thumb;
            } else if (img.pic_type == 1) {
                return img.fthumb;
            }
        }
        return null;
    }

    public interface OnEmoticonItemClickListener {
        public void emoticonClick(EmoticonCornerImgLayout layout, DouTuHotImg img, int position);
    }

    public void setItemClickListener(OnEmoticonItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Sets only the flag without redrawing; emoticonClick calls it after updating the tapped cell
     * itself.
     */
    public void setAllSelected(boolean allSelected){
        this.allSelected = allSelected;
    }
}
