/*
 * Binds emoticon package records into list rows, each with a name, view and collect counts, and a
 * row of four square image cells previewing the package's first images. The constructor derives
 * the cell size from the screen width, and each new row's holder applies that size to its cells
 * once. On every bind, getView resets the cells to a neutral placeholder before bindItem fills
 * them, so a reused row keeps none of the previous package's images, empty icons or total count.
 * Only the last row shows its bottom divider.
 */
package com.duowan.bi.square.emoticon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.doutu.view.EmoticonCornerImgLayout;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.entity.EmoticonImgBean;
import com.duowan.bi.utils.ScreenUtil;

import java.util.List;

public class EmoticonListAdapter extends BaseListAdapter<EmoticonBeanRsp> {
    /**
     * Side length in pixels of each square preview cell, derived once in the constructor from the
     * screen width.
     */
    private final int cellWidth;
    /**
     * Gap in pixels converted from 10 dp, used as each cell's left margin.
     */
    private final int spacing;

    public EmoticonListAdapter(Context context, String str) {
        super(context);
        // Example: if dip2px gives 30 px on a 1080-px-wide screen, the next line yields (1080 -
        // 150) / 4 = 232. Integer division drops the .5, so the row can end a few pixels short of
        // the screen edge.
        this.spacing = ScreenUtil.dip2px(context, 10.0f);
        // Four cells per row with five spacings around them
        this.cellWidth = (context.getResources().getDisplayMetrics().widthPixels - (this.spacing * 5)) / 4;
    }

    /**
     * Resets all four cells to the neutral background placeholder. getView calls this before
     * bindItem so that empty-package icons set by setEmptyPlaceholders on a recycled row do not
     * carry over to a package that has images.
     */
    private void setPlaceholders(EmoticonViewHolder emoticonViewHolder) {
        emoticonViewHolder.imageLayout0.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        emoticonViewHolder.imageLayout1.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        emoticonViewHolder.imageLayout2.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        emoticonViewHolder.imageLayout3.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EmoticonViewHolder emoticonViewHolder;
        // A new row stores its holder as the view tag and a recycled row reads it back, so the
        // cell sizing in the holder runs once per row view.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.user_emoticon_list_item, viewGroup, false);
            emoticonViewHolder = new EmoticonViewHolder(view, this.cellWidth, this.spacing);
            view.setTag(emoticonViewHolder);
        } else {
            emoticonViewHolder = (EmoticonViewHolder) view.getTag();
        }
        setPlaceholders(emoticonViewHolder);
        bindItem(i, emoticonViewHolder);
        // The divider is only shown on the last item
        if (this.items != null) {
            // Only index size - 1 shows the divider.
            emoticonViewHolder.bottomDivider.setVisibility(i != this.items.size() + -1 ? View.GONE : View.VISIBLE);
        } else {
            // With no item list the divider stays hidden on every row.
            emoticonViewHolder.bottomDivider.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Fills one row from the item at position i. Up to the first four images go to cells 0-3 in
     * order, and cells without an image get setData(null). A package whose image list is null or
     * empty shows the four empty-package icons instead.
     */
    protected void bindItem(int i, EmoticonViewHolder emoticonViewHolder) {
        EmoticonViewHolder emoticonViewHolder2 = emoticonViewHolder;
        EmoticonBeanRsp item = getItem(i);
        emoticonViewHolder2.emoticonName.setText(String.format("「%s」", item.emoticonName));
        emoticonViewHolder2.scanNum.setText(String.valueOf(item.emoticonAccessCount));
        emoticonViewHolder2.collectNum.setText(String.valueOf(item.emoticonNoteCount));
        // 0 and 8 are View.VISIBLE and View.GONE, so a count of zero or below hides its label.
        emoticonViewHolder2.scanNum.setVisibility(item.emoticonAccessCount > 0 ? 0 : 8);
        emoticonViewHolder2.collectNum.setVisibility(item.emoticonNoteCount > 0 ? 0 : 8);
        if (item.emoticonList != null) {
            // Caps the preview at four images: a list of 7 gives indexes 0-3, a list of 2 gives
            // 0-1.
            List<EmoticonImgBean> subList = item.emoticonList.subList(0, Math.min(item.emoticonList.size(), 4));
            if (subList == null || subList.size() == 0) {
                emoticonViewHolder2.setEmptyPlaceholders();
                return;
            }
            EmoticonImgBean emoticonImgBean = null;
            int size = subList.size();
            EmoticonImgBean emoticonImgBean2 = null;
            EmoticonImgBean emoticonImgBean3 = null;
            EmoticonImgBean emoticonImgBean4 = null;
            // Each case fills the beans for the positions present and leaves the rest null. Size
            // here is always 1 to 4, so no case is skipped.
            switch (size) {
                case 1:
                    emoticonImgBean = subList.get(0);
                    break;
                case 2:
                    emoticonImgBean2 = subList.get(1);
                    emoticonImgBean = subList.get(0);
                    break;
                case 3:
                    emoticonImgBean3 = subList.get(2);
                    emoticonImgBean2 = subList.get(1);
                    emoticonImgBean = subList.get(0);
                    break;
                case 4:
                    emoticonImgBean4 = subList.get(3);
                    emoticonImgBean3 = subList.get(2);
                    emoticonImgBean2 = subList.get(1);
                    emoticonImgBean = subList.get(0);
                    break;
            }
            // Cells past the preview size get null data; with 3 images, cells 0-2 get URLs and
            // cell 3 takes the branch below.
            if (emoticonImgBean == null) {
                emoticonViewHolder2.imageLayout0.setData(null);
            } else {
                emoticonViewHolder2.imageLayout0.setData(emoticonImgBean.imgUrl);
            }
            if (emoticonImgBean2 == null) {
                emoticonViewHolder2.imageLayout1.setData(null);
            } else {
                emoticonViewHolder2.imageLayout1.setData(emoticonImgBean2.imgUrl);
            }
            if (emoticonImgBean3 == null) {
                emoticonViewHolder2.imageLayout2.setData(null);
            } else {
                emoticonViewHolder2.imageLayout2.setData(emoticonImgBean3.imgUrl);
            }
            if (emoticonImgBean4 == null) {
                // The count is hidden here as well, because a recycled row may still show the
                // badge from an earlier four-image package.
                emoticonViewHolder2.imageLayout3.hideTotalCount();
                emoticonViewHolder2.imageLayout3.setData(null);
                return;
            }
            // The last cell shows the total count when the package has more images
            if (item.emoticonNum > 4) {
                // Example: 4 previews of a package with emoticonNum 12 show 12 on cell 3, while
                // emoticonNum 4 hides the badge.
                emoticonViewHolder2.imageLayout3.showTotalCount(item.emoticonNum);
            } else {
                emoticonViewHolder2.imageLayout3.hideTotalCount();
            }
            emoticonViewHolder2.imageLayout3.setData(emoticonImgBean4.imgUrl);
            return;
        }
        // Reached only when emoticonList is null.
        emoticonViewHolder2.setEmptyPlaceholders();
    }

    /**
     * Holds the row's child views, looked up once at inflation and kept in the row's tag by
     * getView.
     */
    class EmoticonViewHolder {
        EmoticonCornerImgLayout imageLayout0;
        EmoticonCornerImgLayout imageLayout1;
        EmoticonCornerImgLayout imageLayout2;
        EmoticonCornerImgLayout imageLayout3;
        TextView collectNum;
        View bottomDivider;
        TextView emoticonName;
        TextView scanNum;

        /**
         * cellWidth is the square cell side and spacing the left margin; one LayoutParams instance is shared by
         * all four cells.
         */
        public EmoticonViewHolder(View view, int cellWidth, int spacing) {
            view.findViewById(R.id.img_layout);
            this.imageLayout0 = (EmoticonCornerImgLayout) view.findViewById(R.id.emoticon0);
            this.imageLayout1 = (EmoticonCornerImgLayout) view.findViewById(R.id.emoticon1);
            this.imageLayout2 = (EmoticonCornerImgLayout) view.findViewById(R.id.emoticon2);
            this.imageLayout3 = (EmoticonCornerImgLayout) view.findViewById(R.id.emoticon3);
            this.emoticonName = (TextView) view.findViewById(R.id.emoticon_name);
            this.scanNum = (TextView) view.findViewById(R.id.emoticon_scan_num);
            this.collectNum = (TextView) view.findViewById(R.id.emoticon_collect_num);
            this.bottomDivider = view.findViewById(R.id.bottom_divider);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cellWidth, cellWidth);
            layoutParams.leftMargin = spacing;
            this.imageLayout0.setLayoutParams(layoutParams);
            this.imageLayout1.setLayoutParams(layoutParams);
            this.imageLayout2.setLayoutParams(layoutParams);
            this.imageLayout3.setLayoutParams(layoutParams);
        }

        /**
         * Gives each cell its own empty-package icon and hides the count badge, which could
         * otherwise remain from a recycled row.
         */
        public void setEmptyPlaceholders() {
            this.imageLayout0.setPlaceholderImage(R.drawable.emoticon_pkg_empty_icon_mei);
            this.imageLayout1.setPlaceholderImage(R.drawable.emoticon_pkg_empty_icon_you);
            this.imageLayout2.setPlaceholderImage(R.drawable.emoticon_pkg_empty_icon_biao);
            this.imageLayout3.setPlaceholderImage(R.drawable.emoticon_pkg_empty_icon_qing);
            this.imageLayout3.hideTotalCount();
        }
    }
}
