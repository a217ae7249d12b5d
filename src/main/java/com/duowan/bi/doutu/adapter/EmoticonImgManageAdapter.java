/*
 * Grid adapter for managing a set of emoticon images, with multi-selection on top of the drag
 * reordering of DragGridBaseAdapter. Selection lives in checkedMap, keyed by list position and
 * holding only true entries, so its size is the selected count. Each change to it ends in
 * refreshSelectionState, which updates the count text, the save, share and delete buttons and the
 * select-all view; bindViews must run before any selection call because those views are used
 * without null checks. swapSelection keeps selection attached to items when two positions swap.
 */
package com.duowan.bi.doutu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.doutu.view.EmoticonCornerImgLayout;
import com.duowan.bi.entity.EmoticonImgBean;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.view.draggridview.DragGridBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class EmoticonImgManageAdapter extends DragGridBaseAdapter<EmoticonImgBean> {

    private final int itemSize;
    private HashMap<Integer, Boolean> checkedMap = new HashMap<>();
    private TextView selectedCountText;
    private View saveBtn, shareBtn, deleteBtn, selectAllView;

    public EmoticonImgManageAdapter(Context context) {
        super(context, 4);

        int margin = ScreenUtil.dip2px(context, 10.0F);
        // Four square cells and five gaps of the margin fill the screen width; e.g. a width of
        // 1080 px and a 30 px margin give (1080 - 150) / 4 = 232 px.
        itemSize = (context.getResources().getDisplayMetrics().widthPixels - margin*5)/4;
    }

    public void bindViews(TextView selectedCountText, View saveBtn, View shareBtn, View deleteBtn, View selectAllView) {
        this.selectedCountText = selectedCountText;
        this.saveBtn = saveBtn;
        this.shareBtn = shareBtn;
        this.deleteBtn = deleteBtn;
        this.selectAllView = selectAllView;
    }

    /***************************************************  处理选中事件 STR   *****************************************************/

    /**
     * 更新表情包 选择状态
     */
    private void updateItemState(EmoticonCornerImgLayout imgLayout) {
        if (checkedMap.containsKey(imgLayout.getIndex()) && checkedMap.get(imgLayout.getIndex())) {
            imgLayout.setItemSelectedState(true);
        } else {
            imgLayout.setItemSelectedState(false);
        }
    }

    /**
     *  交换位置时  更新交换后的位置的选择状态
     */
    public void swapSelection(int oldIndex, int newIndex) {
        // Each position takes the other's entry, and a position whose partner had no entry loses
        // its own; e.g. swapping 2 (selected) with 5 (not) leaves only 5 selected.
        Boolean newItemOldState = null, oldItemOldState = null;
        if (checkedMap.containsKey(oldIndex)) {
            oldItemOldState = checkedMap.get(oldIndex);
        }
        if (checkedMap.containsKey(newIndex)) {
            newItemOldState = checkedMap.get(newIndex);
        }
        if (oldItemOldState != null) {
            checkedMap.put(newIndex, oldItemOldState);
        } else {
            checkedMap.remove(newIndex);
        }
        if (newItemOldState != null) {
            checkedMap.put(oldIndex, newItemOldState);
        } else {
            checkedMap.remove(oldIndex);
        }
        notifyDataSetChanged();
    }

    public void toggleItemSelection(View v) {
        EmoticonCornerImgLayout imgLayout = (EmoticonCornerImgLayout) v;
        int index = imgLayout.getIndex();
        // Unselecting removes the key rather than storing false, keeping the map's size equal to
        // the selected count.
        if (!checkedMap.containsKey(index) || !checkedMap.get(index)) {
            checkedMap.put(index, true);
            imgLayout.setItemSelectedState(true);
        } else {
            checkedMap.remove(index);
            imgLayout.setItemSelectedState(false);
        }

        refreshSelectionState();
    }

    private void refreshSelectionState() {
        if (checkedMap.size() > 0) {
            selectedCountText.setVisibility(View.VISIBLE);
            selectedCountText.setText(String.format("已选中%d张", checkedMap.size()));

            shareBtn.setEnabled(true);
            saveBtn.setEnabled(true);
            deleteBtn.setEnabled(true);
        } else {
            shareBtn.setEnabled(false);
            saveBtn.setEnabled(false);
            deleteBtn.setEnabled(false);

            selectedCountText.setVisibility(View.GONE);
        }

        // Select-all shows as selected only when every item is selected and the list is not empty.
        if (checkedMap.size() == items.size() && items.size() > 0) {
            selectAllView.setSelected(true);
        } else {
            selectAllView.setSelected(false);
        }
    }

    public void deleteSelected() {
        // Walking from the last index down keeps the positions of unvisited items unchanged as
        // items are removed; every selected index is cleared on the way.
        for (int i=items.size()-1; i>=0; i--) {
            if (checkedMap.containsKey(i)) {
                items.remove(i);
                checkedMap.remove(i);
            }
        }
        refreshSelectionState();
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedImgIds() {
        ArrayList<String> imgIdList = new ArrayList<>();
        for (int i=0; i<items.size(); i++) {
            if (checkedMap.containsKey(i)) {
                imgIdList.add(items.get(i).imgId);
            }
        }
        return imgIdList;
    }

    public boolean isAllSelected() {
        // Compares counts only, so an empty list with no selection returns true.
        if (checkedMap.size() == items.size()) {
            return true;
        } else {
            return false;
        }
    }

    public void selectAll() {
        for (int i=0; i<items.size(); i++) {
            checkedMap.put(i, true);
        }
        notifyDataSetChanged();

        refreshSelectionState();
    }

    public void clearSelection() {
        checkedMap.clear();
        notifyDataSetChanged();

        refreshSelectionState();
    }
    /***************************************************  处理选中事件 END   *****************************************************/


    protected void bindItem(int position, ImgItemHolder holder) {
        EmoticonImgBean itemBean = items.get(position);
        // The cell is given its position, which updateItemState and toggleItemSelection use as the
        // checkedMap key.
        holder.cornerLayout.setDataWithIndex(itemBean.imgUrl, position);

        updateItemState(holder.cornerLayout);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImgItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.emoticon_img_manage_item, null);
            holder = new ImgItemHolder(convertView, itemSize);
            convertView.setTag(holder);
        } else {
            holder = (ImgItemHolder) convertView.getTag();
        }

        // The placeholder is set on every bind, recycled cells included, before the image and
        // selection state are applied.
        holder.cornerLayout.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        bindItem(position, holder);
        return convertView;
    }

    private class ImgItemHolder {
        EmoticonCornerImgLayout cornerLayout;

        private ImgItemHolder(View rootView, int itemSize) {
            cornerLayout = rootView.findViewById(R.id.emoticon_layout);
            // Fixed square size taken from the constructor's calculation.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemSize, itemSize);
            cornerLayout.setLayoutParams(lp);

            cornerLayout.setItemSelectedBtnVisibility(View.VISIBLE);
            cornerLayout.setItemSelectedState(false);
        }
    }

}
