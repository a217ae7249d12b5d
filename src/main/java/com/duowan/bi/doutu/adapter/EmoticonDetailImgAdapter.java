/*
 * Shows a package's images four to a row, with every cell sized to fit the screen width. `getView`
 * reuses an `ImgHolder` from the view's tag and calls `bindRow`. `bindRow` takes the row's images
 * from `getPage`, sets each cell's image URL together with its absolute index, and sets one shared
 * click listener. `ImgClickListener` later uses that index to find the tapped image in `items` and
 * passes it to `itemClickListener`.
 */
package com.duowan.bi.doutu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.doutu.view.EmoticonCornerImgLayout;
import com.duowan.bi.entity.EmoticonImgBean;
import com.duowan.bi.utils.ScreenUtil;

import java.util.List;

public class EmoticonDetailImgAdapter extends BaseListAdapter<EmoticonImgBean> {

    private int cellSize;  //每个cell布局的尺寸
    private int cellMargin;//每个cell间的间距

    protected EmoticonDetailImgAdapter(Context context) {
        super(context);
        // Four cells with five 10dp gaps fill the screen width.
        cellMargin = ScreenUtil.dip2px(context, 10.0F);
        // At density 3 on a 1080px screen: margin = 30px and cellSize = (1080 - 150) / 4 = 232px.
        cellSize = (context.getResources().getDisplayMetrics().widthPixels - cellMargin * 5) / 4;
    }

    @Override
    public int getCount() {
        if (items == null) return 0;
        // One row per four images, rounded up: 9 images give 3 rows.
        return (int) Math.ceil(items.size() / 4.0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImgHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.emoticon_detail_img_item, parent, false);
            holder = new ImgHolder(convertView, cellSize, cellMargin);
            // `ImgHolder` does not tag the view itself, so the tag must be set here for the reuse
            // branch to find the holder.
            convertView.setTag(holder);
        } else {
            holder = (ImgHolder) convertView.getTag();
        }
        // Placeholders are applied again on every bind, before any image is set.
        setPlaceholders(holder);
        bindRow(position, holder);
        return convertView;
    }

    private void setPlaceholders(ImgHolder holder) {
        // 设置placeholder
        holder.cellOne.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        holder.cellTwo.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        holder.cellThree.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        holder.cellFour.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
    }

    protected int bindRow(int position, ImgHolder holder) {
        if (position == 0) {
            // Only the first row shows the top divider.
            holder.dividerTop.setVisibility(View.VISIBLE);
        } else {
            holder.dividerTop.setVisibility(View.GONE);
        }
        List<EmoticonImgBean> rows = getPage(position, 4);
        // An empty page hides the whole row and returns 0 without touching the cells.
        if (rows == null || rows.size() == 0) {
            holder.itemView.setVisibility(View.GONE);
            return 0;
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        int itemCount = rows.size();
        EmoticonImgBean cellOneDate = null;
        EmoticonImgBean cellTwoDate = null;
        EmoticonImgBean cellThreeDate = null;
        EmoticonImgBean cellFourDate = null;
        // The cases fall through on purpose: the row's count picks the highest cell and every cell
        // below it is filled as well. A count of 2 fills `cellTwo`, then `cellOne`.
        switch (itemCount) {
            case 4: //四个的时候继续向下执行
                cellFourDate = rows.get(3);
                holder.cellFour.setOnClickListener(clickListener);
            case 3:
                cellThreeDate = rows.get(2);
                holder.cellThree.setOnClickListener(clickListener);
            case 2:
                cellTwoDate = rows.get(1);
                holder.cellTwo.setOnClickListener(clickListener);
            case 1:
                cellOneDate = rows.get(0);
                holder.cellOne.setOnClickListener(clickListener);
        }
        if (cellOneDate == null) {
            // Each cell gets its absolute index, position * 4 + column, even when it is empty; the
            // click handler uses that index to look up the image. Empty cells get a null URL.
            holder.cellOne.setDataWithIndex(null, position * 4 + 0);
        } else {
            holder.cellOne.setDataWithIndex(cellOneDate.imgUrl, position * 4 + 0);
        }
        if (cellTwoDate == null) {
            holder.cellTwo.setDataWithIndex(null, position * 4 + 1);
        } else {
            holder.cellTwo.setDataWithIndex(cellTwoDate.imgUrl, position * 4 + 1);
        }
        if (cellThreeDate == null) {
            holder.cellThree.setDataWithIndex(null, position * 4 + 2);
        } else {
            holder.cellThree.setDataWithIndex(cellThreeDate.imgUrl, position * 4 + 2);
        }
        if (cellFourDate == null) {
            holder.cellFour.setDataWithIndex(null, position * 4 + 3);
        } else {
            holder.cellFour.setDataWithIndex(cellFourDate.imgUrl, position * 4 + 3);
        }
        // Returns the number of cells filled with images, from 1 to 4, or 0 for an empty row.
        return itemCount;
    }

    private class ImgHolder {
        View itemView;
        EmoticonCornerImgLayout cellOne;
        EmoticonCornerImgLayout cellTwo;
        EmoticonCornerImgLayout cellThree;
        EmoticonCornerImgLayout cellFour;

        View dividerTop;

        public ImgHolder(View itemView, int cellSize, int cellMargin) {
            this.itemView = itemView;
            cellOne = itemView.findViewById(R.id.emoticon0);
            cellTwo = itemView.findViewById(R.id.emoticon1);
            cellThree = itemView.findViewById(R.id.emoticon2);
            cellFour = itemView.findViewById(R.id.emoticon3);
            dividerTop = itemView.findViewById(R.id.divider_top);
            // All four cells share one params object, so each one is cellSize square with
            // cellMargin on its left.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cellSize, cellSize);
            layoutParams.leftMargin = cellMargin;
            cellOne.setLayoutParams(layoutParams);
            cellTwo.setLayoutParams(layoutParams);
            cellThree.setLayoutParams(layoutParams);
            cellFour.setLayoutParams(layoutParams);
        }
    }

    // 每个单元被点击的回调
    public interface OnEmoticonItemClickListener {
        void emoticonClick(View view, EmoticonImgBean emoticonImgBean);
    }

    /**
     * Package-private so that `ImgClickListener` can read it; while it is null, clicks do nothing.
     */
    OnEmoticonItemClickListener itemClickListener;
    private View.OnClickListener clickListener = new ImgClickListener(this);
}
