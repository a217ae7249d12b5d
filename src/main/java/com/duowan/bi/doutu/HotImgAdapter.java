/*
 * Lays out hot images three per list row. The row count is the item count divided by three,
 * rounded up. `getPageItems` slices the shared `items` list for each row, and `bindCells` binds up
 * to three cells. Each cell receives its absolute item index for click callbacks and a
 * `TouchListener`. The listener turns a long press into a full-screen preview, and a tap into a
 * delayed `performClick`.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.doutu.view.DouTuImgLayout;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.LongPressPreviewManager;
import com.duowan.bi.utils.ScreenUtil;
import com.dralavo.commonutil.util.LogUtil;

import java.util.List;

public class HotImgAdapter extends BaseListAdapter<DouTuHotImg> {

    /**
     * Passed to each cell with the item's absolute index, `row * 3 + column`; it is only used for
     * rows bound after it is set.
     */
    private DouTuImgLayout.OnViewDataClickListener onViewDataClickListener;

    public HotImgAdapter(Context context) {
        super(context);
    }

    @Override
    public List<DouTuHotImg> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // Counts rows, not images: for example, 7 images give `ceil(7 / 3.0)` = 3 rows.
        return items == null ? 0 : (int) Math.ceil(items.size() / 3.0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.doutu_hot_img_list_item_layout, parent, false);
            holder = new ViewHolder(convertView);
        }
        // 占位图
        bindPlaceholders(holder);
        //分隔线处理
        updateDivider(position, holder.divider);

        // 绑定数据
        bindCells(position, parent, holder);
        return convertView;
    }

    /**
     * 去除最后一个分隔线
     */
    private void updateDivider(int position, View divider) {
        // Hides the divider only under the last row.
        divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 绑定数据
     */
    private void bindCells(int position, ViewGroup parent, ViewHolder holder) {
        DouTuHotImg one = null;
        DouTuHotImg two = null;
        DouTuHotImg three = null;
        // For row 2 of 7 images, `getPageItems` returns `subList(6, 7)`, so only `cellOne` is
        // bound.
        List<DouTuHotImg> hotImgs = getPageItems(position);
        if (hotImgs == null || hotImgs.size() == 0) {
            holder.cellOne.setVisibility(View.GONE);
            holder.cellTwo.setVisibility(View.GONE);
            holder.cellThree.setVisibility(View.GONE);

        } else {
            int size = hotImgs.size();
            if (size > 0) {
                one = hotImgs.get(0);
                // Click index 3 * position + k maps the cell back to its position in `items`.
                holder.cellOne.bindClickListener(onViewDataClickListener, position * 3);
                holder.cellOne.setOnTouchListener(new TouchListener(context, parent, one));
            }

            if (size > 1) {
                two = hotImgs.get(1);
                holder.cellTwo.bindClickListener(onViewDataClickListener, position * 3 + 1);
                holder.cellTwo.setOnTouchListener(new TouchListener(context, parent, two));
            }

            if (size > 2) {
                three = hotImgs.get(2);
                holder.cellThree.bindClickListener(onViewDataClickListener, position * 3 + 2);
                holder.cellThree.setOnTouchListener(new TouchListener(context, parent, three));
            }

            // The side length is recomputed on every bind; all three cells share one square
            // `LayoutParams`.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(computeCellSize(3), computeCellSize(3));
            holder.cellOne.setLayoutParams(params);
            holder.cellTwo.setLayoutParams(params);
            holder.cellThree.setLayoutParams(params);

            // Missing items are passed as null, so `DouTuImgLayout` decides how an empty cell
            // looks.
            holder.cellOne.setHotImg(one);
            holder.cellTwo.setHotImg(two);
            holder.cellThree.setHotImg(three);
        }
    }

    private int computeCellSize(int column) {
        int size = 0;
        if (column > 0) {
            // Width = screen width − (column − 1) gaps − 2 side paddings, all 10dp, divided by
            // column. For example, on a 1080px screen at 3px per dp: 1080 − 60 − 60 = 960, giving
            // 320px per cell.
            int totalSpaceWidth = (column - 1) * DensityUtil2.dp2px(10, AppContextHolder.getAppContext().getResources().getDisplayMetrics());
            int totalPaddingWidth = DensityUtil2.dp2px(10, AppContextHolder.getAppContext().getResources().getDisplayMetrics()) * 2;
            int itemViewWidth = ScreenUtil.getScreenWidth(AppContextHolder.getAppContext()) - totalSpaceWidth - totalPaddingWidth;
            size = itemViewWidth / column;
        }
        return size;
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

    /**
     * A page beyond the last row returns null. The last row ends at `items.size()`, so it can hold
     * one to three items.
     */
    private List<DouTuHotImg> getPageItems(int page) {
        int pageCount = getCount();
        if (page >= pageCount) {
            return null;
        }
        int fromIndex = page * 3;
        int toIndex;
        if (page == pageCount - 1) {
            toIndex = items.size();
        } else {
            toIndex = (page + 1) * 3;
        }
        return items.subList(fromIndex, toIndex);
    }

    private static class ViewHolder {
        DouTuImgLayout cellOne;
        DouTuImgLayout cellTwo;
        DouTuImgLayout cellThree;
        View divider;

        public ViewHolder(View view) {
            cellOne = view.findViewById(R.id.hot_img_cell_one);
            cellTwo = view.findViewById(R.id.hot_img_cell_two);
            cellThree = view.findViewById(R.id.hot_img_cell_three);
            divider = view.findViewById(R.id.divider);
            // Storing the holder as the view tag is what lets `getView` reuse it from
            // `convertView.getTag()`.
            view.setTag(this);
        }
    }

    public void setOnViewDataClickListener(DouTuImgLayout.OnViewDataClickListener onViewDataClickListener) {
        this.onViewDataClickListener = onViewDataClickListener;
    }

    /**
     * `touchedView` is only set in `onTouch`, so the gesture callbacks rely on `onTouch` having
     * run first for the same gesture.
     */
    public static class TouchListener implements View.OnTouchListener {
        private GestureDetector detector;
        private Context context;
        private DouTuHotImg img;
        private ViewGroup parent;
        private View touchedView;

        public TouchListener(Context context, ViewGroup parent, DouTuHotImg img) {
            this.context = context;
            this.img = img;
            this.parent = parent;
            detector = new GestureDetector(this.context, new GestureListener());
        }

        class GestureListener extends GestureDetector.SimpleOnGestureListener {
            /**
             * Clicks go through this `Runnable` because `onTouch` consumes `ACTION_UP`, so the
             * view's own click handling does not fire.
             */
            Runnable clickRunnable = new Runnable() {
                @Override
                public void run() {
                    if (touchedView != null) {
                        touchedView.performClick();
                    }
                }
            };
            @Override
            public void onLongPress(MotionEvent e) {
                LogUtil.debug("onLongPress");
                // Stops the list from taking the gesture while the preview is shown, so moving the
                // finger does not scroll the list.
                parent.requestDisallowInterceptTouchEvent(true);
                LongPressPreviewManager.instance.show(context, img.getPictureUrl());
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LogUtil.debug("onSingleTapUp");
                parent.requestDisallowInterceptTouchEvent(false);
                // Removing the callback first means repeated quick taps post only one click, 250
                // ms after the last tap.
                touchedView.removeCallbacks(clickRunnable);
                touchedView.postDelayed(clickRunnable, 250);
                return true;
            }


        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            this.touchedView = v;
            int eventAction = event.getAction();
            LogUtil.debug(eventAction);
            boolean handled = detector.onTouchEvent(event);
            // Every `ACTION_UP` releases the parent and dismisses any preview, then consumes the
            // event whatever the detector returned.
            if (eventAction == MotionEvent.ACTION_UP) {
                parent.requestDisallowInterceptTouchEvent(false);
                LongPressPreviewManager.instance.dismiss();
                return true;
            } else {
                return handled;
            }
        }

    }

}
