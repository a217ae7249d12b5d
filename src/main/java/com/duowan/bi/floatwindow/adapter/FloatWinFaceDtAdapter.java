/*
 * Lays out face-swap images in list rows of four. The row count and each row's images come from
 * the base class's paging with a page size of 4. Every row binds up to four cells against the two
 * face groups the adapter holds. getView reuses rows through a RowHolder stored as the view tag,
 * and bindRow reapplies the data and both listeners on every bind, since a recycled row still
 * carries the previous row's state. The package-visible previewListener is read by
 * PreviewTouchListener.
 */
package com.duowan.bi.floatwindow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.doutu.bean.DoutuFloatWinFaceImage;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.FaceGroupRsp;
import com.duowan.bi.floatwindow.view.FloatWinFaceDtItemLayout;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ScreenUtil;
import com.dralavo.commonutil.util.Method;

import java.io.File;
import java.util.List;

/**
 * 悬浮窗-换脸表情适配器
 */
public class FloatWinFaceDtAdapter extends BaseListAdapter<DoutuFloatWinFaceImage> {

    protected Method.Func2<DouTuHotImg, File, Void> itemClickListener;

    protected View.OnTouchListener touchListener;

    private FaceGroupRsp primaryFaceGroup;
    private FaceGroupRsp secondaryFaceGroup;

    @Override
    public int getCount() {
        // Counts rows, not images, using the same page size of 4 that bindRow passes to getPage;
        // the two values must stay equal.
        return getPageCount(4);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.float_win_face_list_item, null);
            holder = new RowHolder(convertView, context);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        bindRow(position, holder);
        return convertView;
    }

    /**
     * Returns the number of images bound into the row, or 0 when the page is empty. An empty page
     * hides the row but does not remove it from getCount.
     */
    protected int bindRow(int position, RowHolder holder) {
        int pageSize = 0;

        if (position == getCount() - 1) {  //最后一行加上间隔
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }

        List<DoutuFloatWinFaceImage> hotImgs = getPage(position, 4);
        if (hotImgs == null || hotImgs.size() == 0) {
            holder.rootView.setVisibility(View.GONE);
            return pageSize;
        }
        // Slots past the page size stay null and are still handed to bind, so all four cells of a
        // recycled row are rebound.
        DoutuFloatWinFaceImage img0 = null, img1 = null, img2 = null, img3 = null;
        pageSize = hotImgs.size();
        // Each case falls through to the next, so a page of 3 sets img2, img1 and img0 and leaves
        // img3 null.
        switch (pageSize) {
            case 4:
                img3 = hotImgs.get(3);
            case 3:
                img2 = hotImgs.get(2);
            case 2:
                img1 = hotImgs.get(1);
            case 1:
                img0 = hotImgs.get(0);
            default:
                break;
        }
        holder.faceView0.bind(img0, primaryFaceGroup, secondaryFaceGroup, 0);
        holder.faceView1.bind(img1, primaryFaceGroup, secondaryFaceGroup, 1);
        holder.faceView2.bind(img2, primaryFaceGroup, secondaryFaceGroup, 2);
        holder.faceView3.bind(img3, primaryFaceGroup, secondaryFaceGroup, 3);
        holder.faceView0.setOnTouchListener(touchListener);
        holder.faceView1.setOnTouchListener(touchListener);
        holder.faceView2.setOnTouchListener(touchListener);
        holder.faceView3.setOnTouchListener(touchListener);
        holder.faceView0.setOnItemClickListener(itemClickListener);
        holder.faceView1.setOnItemClickListener(itemClickListener);
        holder.faceView2.setOnItemClickListener(itemClickListener);
        holder.faceView3.setOnItemClickListener(itemClickListener);
        holder.rootView.setVisibility(View.VISIBLE);
        return pageSize;
    }

    /**
     * Caches a row's views and sizes its four cells once, when the row is first inflated.
     */
    protected static class RowHolder {
        View rootView;
        FloatWinFaceDtItemLayout faceView0;
        FloatWinFaceDtItemLayout faceView1;
        FloatWinFaceDtItemLayout faceView2;
        FloatWinFaceDtItemLayout faceView3;
        View dividerView;

        public RowHolder(View convertView, Context context) {
            this.rootView = convertView;
            faceView0 = (FloatWinFaceDtItemLayout) convertView.findViewById(R.id.float_win_dt_sdv0);
            faceView1 = (FloatWinFaceDtItemLayout) convertView.findViewById(R.id.float_win_dt_sdv1);
            faceView2 = (FloatWinFaceDtItemLayout) convertView.findViewById(R.id.float_win_dt_sdv2);
            faceView3 = (FloatWinFaceDtItemLayout) convertView.findViewById(R.id.float_win_dt_sdv3);
            dividerView = convertView.findViewById(R.id.bottom_divider);
            convertView.setTag(this);
            // Cells are square. Five 10dp gaps are taken off the screen width for four cells, and
            // each cell uses one gap as its left margin: on a 1080px screen where 10dp is 30px,
            // width = (1080 - 150) / 4 = 232.
            int padding = ScreenUtil.dip2px(context, 10f);
            int width = (ScreenUtil.getScreenWidth(AppContextHolder.getAppContext()) - padding * 5) / 4;
            // One LayoutParams instance is shared by all four cells, so a change made through one
            // cell affects all of them.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            layoutParams.leftMargin = padding;
            faceView0.setLayoutParams(layoutParams);
            faceView1.setLayoutParams(layoutParams);
            faceView2.setLayoutParams(layoutParams);
            faceView3.setLayoutParams(layoutParams);
        }
    }
    // ------ 表情预览事件监听器 ---------
    public interface OnItemPreviewListener {
        /**
         * Called by PreviewTouchListener after a press has been held for 600 ms, with the pressed
         * view, its image and its column; cancelPreview follows on any release or cancel.
         */
        void imgPreview(View view, DouTuHotImg hotImg, int index);
        void cancelPreview();
    }
    OnItemPreviewListener previewListener;

    /**
     * Protected, so only subclasses and classes in this package can create it; the base class
     * starts with null data.
     */
    protected FloatWinFaceDtAdapter() {
        super(null);
    }
}
