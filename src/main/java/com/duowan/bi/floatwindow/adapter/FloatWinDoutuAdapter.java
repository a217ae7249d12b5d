/*
 * Lays out cached DouTuHotImg items as list rows of four fixed image cells and adds a long-press
 * preview to each cell. getCount converts the item count into rows through getPageCount,
 * getPageItems slices the items for one row, and bindRow fills the four FloatWinDoutuItemLayout
 * cells, binding unused cells to null. One shared touch listener schedules a preview after 600 ms
 * of pressing and cancels it on release, reporting through OnItemPreviewListener. ViewHolder sizes
 * the cells to split the screen width evenly with 10dp gaps, and releaseImages cancels image
 * loading for rows currently on screen.
 */
package com.duowan.bi.floatwindow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duowan.bi.BaseFragment;
import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.floatwindow.view.FloatWinDoutuItemLayout;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.biger.BiBaseListView;
import com.dralavo.commonutil.util.Method;

import java.io.File;
import java.util.List;

/**
 * 本地缓存的GIF、静态图实现
 */
public class FloatWinDoutuAdapter extends BaseListAdapter<DouTuHotImg> {

    // 列数
    private static final int COLUMN_COUNT = 4;

    private LayoutInflater inflater;

    /**
     * This listener is handed to every cell in bindRow, so a change takes effect only for rows
     * bound afterwards.
     */
    protected Method.Func2<DouTuHotImg, File, Void> itemClickListener;
    private BaseFragment fragment;

    private OnItemPreviewListener previewListener;
    public void setPreviewListener(OnItemPreviewListener listener)
    {
        this.previewListener = listener;
    }

    // 按下状态和预览接口
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {

        private PreviewRunnable previewRunnable;

        class PreviewRunnable implements Runnable
        {
            public DouTuHotImg img;
            public View view;
            /**
             * Records whether the delayed preview actually ran, so that the release knows whether
             * to restore padding and consume the event.
             */
            public boolean pressed = false;
            public int position = 0;
            private final int padding = DensityUtil2.dip2px(5);

            public void run() {
                // 回掉预览
                if(previewListener != null)
                {
                    previewListener.imgPreview(view, img, position);
                }

                pressed = true;
                // The 5dp padding shrinks the image as visible pressed feedback while the preview
                // is showing.
                view.setPadding(padding, padding, padding, padding);
            }
        }

        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            switch (action)
            {
                case MotionEvent.ACTION_DOWN: {
                    if(previewRunnable == null)
                    {
                        this.previewRunnable = new PreviewRunnable();
                    }

                    // The cast assumes every view carrying this listener is a
                    // FloatWinDoutuItemLayout, which bindRow guarantees by attaching it only to
                    // the four cells.
                    FloatWinDoutuItemLayout floatWinDoutuItemLayout = (FloatWinDoutuItemLayout)view;

                    // The column index 0–3 is what the preview callback receives as its index.
                    previewRunnable.position = floatWinDoutuItemLayout.getColIndex();
                    previewRunnable.view = view;
                    previewRunnable.img = floatWinDoutuItemLayout.getData();
                    previewRunnable.pressed = false;

                    // 开启预览倒计时
                    view.postDelayed(previewRunnable, 600);
                    // Returning false leaves the touch unconsumed, so the cell's normal click
                    // handling still sees the press.
                    return false;
                }

                case MotionEvent.ACTION_MOVE: {
                    return false;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                default: {
                    // Any action other than DOWN or MOVE removes the pending preview.
                    // cancelPreview is called even when no preview was shown.
                    view.removeCallbacks(previewRunnable);

                    // 取消预览操作
                    if(previewListener != null)
                    {
                        previewListener.cancelPreview();
                    }

                    // 恢复预览前背景
                    if(previewRunnable.pressed) {
                        view.setPadding(0, 0, 0, 0);
                        return true;
                    }

                    return false;
                }
            }
        }
    };

    public FloatWinDoutuAdapter(Context context, BaseFragment frag) {
        super(context);

        inflater = LayoutInflater.from(context);
        fragment = frag;
    }

    protected List<DouTuHotImg> getPageItems(int page) {
        // Page index equals row index. A row covers items page*4 up to (page+1)*4, except the last
        // row, which runs to the end of the list. For example, with 10 items and 3 rows, row 2
        // returns items 8 and 9.
        if (page >= getCount())
            return null;

        int fromIndex = page * COLUMN_COUNT;
        int toIndex;
        if (page == getCount() - 1)
            toIndex = items.size();
        else
            toIndex = (page + 1) * COLUMN_COUNT;
        return items.subList(fromIndex, toIndex);
    }

    @Override
    public int getCount() {
        // Reports zero rows once the fragment has no activity, so the list shows nothing.
        if (fragment != null && fragment.getActivity() != null) {
            return getPageCount(COLUMN_COUNT);
        }
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The holder is created once per inflated view and stored as its tag by the constructor,
        // and recycled views reuse it.
        if (view == null) {
            view = inflater.inflate(R.layout.float_win_doutu_list_item, null);
            viewHolder = new ViewHolder(context,view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Placeholders are reset before binding because recycled rows still carry the previous
        // row's images.
        setPlaceholders(viewHolder);

        bindRow(position,viewHolder);
        return view;
    }

    public void setItemClickListener(Method.Func2<DouTuHotImg, File, Void> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void setPlaceholders(ViewHolder viewHolder) {
        viewHolder.itemLayout0.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        viewHolder.itemLayout1.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        viewHolder.itemLayout2.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        viewHolder.itemLayout3.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
    }

    protected int bindRow(int position, ViewHolder viewHolder) {

        // The bottom divider is shown only under the last row.
        if (position == getCount() - 1) {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dividerView.setVisibility(View.GONE);
        }

        List<DouTuHotImg> list = getPageItems(position);
        // getPageItems returns null past the last row, so such a row is hidden and 0 is returned.
        if (list == null || list.size() == 0) {
            viewHolder.rootView.setVisibility(View.GONE);
            return 0;
        }
        int realVisibleCount = list.size();
        viewHolder.rootView.setVisibility(View.VISIBLE);

        // 4列都进行数据初始化
        DouTuHotImg data0 = null,data1 = null,data2 = null,data3 = null;
        switch (realVisibleCount) {
            case 4:
                data3 = list.get(3);
                data2 = list.get(2);
                data1 = list.get(1);
                data0 = list.get(0);
                break;
            case 3:
                data2 = list.get(2);
                data1 = list.get(1);
                data0 = list.get(0);
                break;
            case 2:
                data1 = list.get(1);
                data0 = list.get(0);
                break;
            case 1:
                data0 = list.get(0);
                break;
        }
        // Cells without an item are bound with null rather than skipped, so a recycled short row
        // does not keep stale images.
        viewHolder.itemLayout0.bind(data0,0);
        viewHolder.itemLayout1.bind(data1,1);
        viewHolder.itemLayout2.bind(data2,2);
        viewHolder.itemLayout3.bind(data3,3);

        // 绑定按压状态
        viewHolder.itemLayout0.setOnTouchListener(touchListener);
        viewHolder.itemLayout1.setOnTouchListener(touchListener);
        viewHolder.itemLayout2.setOnTouchListener(touchListener);
        viewHolder.itemLayout3.setOnTouchListener(touchListener);

        // 绑定点击事件
        viewHolder.itemLayout0.setOnItemClickListener(itemClickListener);
        viewHolder.itemLayout1.setOnItemClickListener(itemClickListener);
        viewHolder.itemLayout2.setOnItemClickListener(itemClickListener);
        viewHolder.itemLayout3.setOnItemClickListener(itemClickListener);

        // Returns the number of filled cells in this row.
        return realVisibleCount;
    }

    /**
     * 释放列表中各项的图片加载
     */
    public void releaseImages(BiBaseListView listView) {
        // Only currently attached children are visited. A child whose tag is null is skipped.
        for(int i = 0 ; i < listView.getChildCount(); i++)
        {
            ViewHolder viewHolder = (ViewHolder) listView.getChildAt(i).getTag();
            if(viewHolder != null)
            {
                viewHolder.itemLayout0.cancel();
                viewHolder.itemLayout1.cancel();
                viewHolder.itemLayout2.cancel();
                viewHolder.itemLayout3.cancel();
            }
        }
    }

    public interface OnItemPreviewListener {

        // 图片预览
        void imgPreview(View view, DouTuHotImg previewImg, int index);

        // 预览取消
        void cancelPreview();
    }

    protected static class ViewHolder {
        FloatWinDoutuItemLayout itemLayout0,itemLayout1,itemLayout2,itemLayout3;
        View rootView;
        View dividerView;

        public ViewHolder(Context context,View view) {
            rootView = view;
            itemLayout0 = (FloatWinDoutuItemLayout) view.findViewById(R.id.float_win_dt_sdv0);
            itemLayout1 = (FloatWinDoutuItemLayout) view.findViewById(R.id.float_win_dt_sdv1);
            itemLayout2 = (FloatWinDoutuItemLayout) view.findViewById(R.id.float_win_dt_sdv2);
            itemLayout3 = (FloatWinDoutuItemLayout) view.findViewById(R.id.float_win_dt_sdv3);
            dividerView = view.findViewById(R.id.bottom_divider);
            view.setTag(this);

            // 外边距
            int margin = ScreenUtil.dip2px(context, 10);
            // For example, on a 1080px screen where 10dp is 30px, each cell is (1080 - 30*5)/4 =
            // 232px square. Each cell gets only a left margin, and the fifth margin is left as
            // space at the right edge.
            int itemWidth = (ScreenUtil.getScreenWidth(context) - margin * (COLUMN_COUNT+1)) / COLUMN_COUNT; // 要总数要算上两边，计算宽度要减去
            // One LayoutParams object is shared by all four cells, so changing it affects every
            // cell in the row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth,itemWidth);

            // 设置左边距
            layoutParams.leftMargin = margin;

            // 设置布局宽高
            itemLayout0.setLayoutParams(layoutParams);
            itemLayout1.setLayoutParams(layoutParams);
            itemLayout2.setLayoutParams(layoutParams);
            itemLayout3.setLayoutParams(layoutParams);
        }
    }
}
