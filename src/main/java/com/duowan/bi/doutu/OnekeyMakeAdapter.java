/*
 * Lays out one-key-make images three per list row, the same way `HotImgAdapter` does. Each row
 * binds up to three `DoutuOnekeyMakeItemLayout` cells with the current keyword and absolute index,
 * and the shared click callback. Cell size is computed once, in the constructor, and fixed on each
 * holder when it is inflated. `releaseImages` cancels work in the cells of the currently attached
 * rows. `getPopupImages` collects the popup images of all items.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.doutu.bean.DoutuMakeImage;
import com.duowan.bi.doutu.view.DoutuOnekeyMakeItemLayout;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.biger.BiBaseListView;
import com.dralavo.commonutil.util.Method;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一键制图适配器
 */

public class OnekeyMakeAdapter extends BaseListAdapter<DoutuMakeImage> {

    /**
     * Fixed at construction, so a later change in screen width does not resize cells.
     */
    private final int cellSize;
    private String keyword;
    /**
     * Passed to every bound cell; set it before rows are bound, since already bound cells keep the
     * old callback.
     */
    protected Method.Func3<DoutuMakeImage, File, Integer, Void> itemClickCallback;

    public OnekeyMakeAdapter(Context context) {
        super(context);
        cellSize = computeCellSize(3);
    }

    @Override
    public int getCount() {
        // Counts rows of three: for example, 4 items give 2 rows.
        return items == null ? 0 : (int) Math.ceil(items.size() / 3.0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.doutu_onekey_make_item_layout, parent, false);
            // The square size is applied only when a row is inflated; recycled rows keep it.
            holder = new ViewHolder(convertView, cellSize);
        }

        // 绑定占位图
        bindPlaceholders(holder);

        // 更新分隔线
        updateDividers(position, holder.topDivider, holder.bottomDivider);

        // 绑定数据
        bindImages(position, holder);
        return convertView;
    }

    /**
     * 绑定占位图
     */
    private void bindPlaceholders(ViewHolder holder) {
        int placeHolder = R.color.bg_list_img_default_color;
        holder.cellOne.setPlaceholderImage(placeHolder);
        holder.cellTwo.setPlaceholderImage(placeHolder);
        holder.cellThree.setPlaceholderImage(placeHolder);
    }

    private List<DoutuMakeImage> getPageImages(int page) {
        int pageCount = getCount();
        if (page >= pageCount) {
            return null;
        }
        int fromIndex = page * 3;
        int toIndex;
        // The last row runs to `items.size()`; for 4 items, row 1 is `subList(3, 4)`.
        if (page == pageCount - 1) {
            toIndex = items.size();
        } else {
            toIndex = (page + 1) * 3;
        }
        return items.subList(fromIndex, toIndex);
    }

    private int computeCellSize(int column) {
        int size = 0;
        if (column > 0) {
            int totalSpaceWidth = (column - 1) * DensityUtil2.dp2px(10, AppContextHolder.getAppContext().getResources().getDisplayMetrics());
            int totalPaddingWidth = DensityUtil2.dp2px(10, AppContextHolder.getAppContext().getResources().getDisplayMetrics()) * 2;
            int itemViewWidth = ScreenUtil.getScreenWidth(AppContextHolder.getAppContext()) - totalSpaceWidth - totalPaddingWidth;
            size = itemViewWidth / column;
        }
        return size;
    }

    /**
     * Keeps item order and skips items without `popupDoutuImg`, so list indexes do not match
     * adapter positions.
     */
    public List<DouTuHotImg> getPopupImages() {
        List<DouTuHotImg> popups = new ArrayList<>();
        for (int position = 0; position < items.size(); position++) {
            DoutuMakeImage makeItem = items.get(position);
            DouTuHotImg popupImage = makeItem.popupDoutuImg;
            if (popupImage != null) {
                popups.add(popupImage);
            }
        }
        return popups;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * 更新分隔线
     */
    private void updateDividers(int position, View topDivider, View bottomDivider) {
        // The top divider shows only above the first row, and the bottom divider is hidden only
        // under the last row.
        topDivider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        bottomDivider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 绑定数据
     */
    private void bindImages(int position, ViewHolder holder) {

        DoutuMakeImage makeItem1 = null;
        DoutuMakeImage makeItem2 = null;
        DoutuMakeImage makeItem3 = null;

        List<DoutuMakeImage> makeImages = getPageImages(position);
        // An empty page hides the whole row view, and the next bind with data shows it again.
        if (makeImages == null || makeImages.size() == 0) {
            holder.rootView.setVisibility(View.GONE);
        } else {
            holder.rootView.setVisibility(View.VISIBLE);
            int size = makeImages.size();
            // The cases fall through on purpose: size 3 also runs the case 2 and case 1 code, so
            // every present item gets its listener.
            switch (size) {
                case 3:
                    makeItem3 = makeImages.get(2);
                    holder.cellThree.setOnItemClickListener(itemClickCallback);
                case 2:
                    makeItem2 = makeImages.get(1);
                    holder.cellTwo.setOnItemClickListener(itemClickCallback);
                case 1:
                    makeItem1 = makeImages.get(0);
                    holder.cellOne.setOnItemClickListener(itemClickCallback);
            }

            // Cells past the row's items are bound with null; the index is still 3 * position + k.
            holder.cellOne.bind(makeItem1, keyword, 3 * position + 0);
            holder.cellTwo.bind(makeItem2, keyword, 3 * position + 1);
            holder.cellThree.bind(makeItem3, keyword, 3 * position + 2);
        }
    }

    public void setItemClickListener(Method.Func3<DoutuMakeImage, File, Integer, Void> callback) {
        this.itemClickCallback = callback;
    }

    /**
     * Only rows currently attached to the list are visited; recycled views not attached to the
     * list are skipped.
     */
    public void releaseImages(BiBaseListView listView) {
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewHolder holder = (ViewHolder) listView.getChildAt(i).getTag();
            if (holder != null) {
                holder.cellOne.cancel();
                holder.cellTwo.cancel();
                holder.cellThree.cancel();
            }
        }
    }

    protected static class ViewHolder {
        View rootView;
        DoutuOnekeyMakeItemLayout cellOne;
        DoutuOnekeyMakeItemLayout cellTwo;
        DoutuOnekeyMakeItemLayout cellThree;
        View topDivider;
        View bottomDivider;

        public ViewHolder(View view, int size) {
            rootView = view;
            cellOne = view.findViewById(R.id.hot_img_cell1);
            cellTwo = view.findViewById(R.id.hot_img_cell2);
            cellThree = view.findViewById(R.id.hot_img_cell3);
            topDivider = view.findViewById(R.id.top_divider);
            bottomDivider = view.findViewById(R.id.bottom_divider);
            view.setTag(this);

            // All three cells share one square `LayoutParams` of the size passed in.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            cellOne.setLayoutParams(params);
            cellTwo.setLayoutParams(params);
            cellThree.setLayoutParams(params);
        }
    }
}
