/*
 * Binds recommended emoticon package records into list rows showing the creator's avatar and
 * nickname, the package name, view and collect counts, and four square preview cells of the
 * package's first images. getView inflates or reuses a row. A new row's holder applies the cell
 * size computed in the constructor and adds a 15 dp bottom margin under the bottom area. Each bind
 * resets the cells to a neutral placeholder, then bindItem fills the text, the image cells and the
 * click tags. Tapping the avatar or nickname passes the creator's uId, carried in the view tag, to
 * ImageViewerLauncher.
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
import com.duowan.bi.entity.EmoticonImgBean;
import com.duowan.bi.entity.RecommendEmotionBean;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class RecommendEmoticonAdapter extends BaseListAdapter<RecommendEmotionBean> {
    /**
     * Side length in pixels of each square preview cell, derived once in the constructor.
     */
    private final int cellWidth;
    /**
     * Gap in pixels converted from 10 dp, used as each cell's left margin.
     */
    private final int spacing;

    public RecommendEmoticonAdapter(Context context) {
        super(context);
        // Example: if dip2px gives 30 px on a 1080-px-wide screen, the next line yields (1080 -
        // 150) / 4 = 232, with integer division dropping the .5.
        this.spacing = ScreenUtil.dip2px(context, 10.0f);
        // Four cells per row with five spacings around them
        this.cellWidth = (context.getResources().getDisplayMetrics().widthPixels - (this.spacing * 5)) / 4;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RecommendViewHolder recommendViewHolder;
        // A new row builds its holder, which sizes the cells and bottom margin, and stores it as
        // the tag; a recycled row reuses that holder.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.recommend_user_emoticon_list_item, viewGroup, false);
            recommendViewHolder = new RecommendViewHolder(view, this.cellWidth, this.spacing);
            view.setTag(recommendViewHolder);
        } else {
            recommendViewHolder = (RecommendViewHolder) view.getTag();
        }
        // The reset must come before bindItem, so that a reused row that last showed empty-package
        // icons starts from the neutral placeholder.
        setPlaceholders(recommendViewHolder);
        bindItem(i, recommendViewHolder);
        // The divider is only shown on the last item
        if (this.items != null) {
            // The last index is size - 1. If there are no
            // items, the divider stays hidden.
            recommendViewHolder.bottomDivider.setVisibility(i != this.items.size() + -1 ? View.GONE : View.VISIBLE);
        } else {
            // Without an item list, no row shows the divider.
            recommendViewHolder.bottomDivider.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Puts the neutral background placeholder on all four cells, undoing any empty-package icons
     * left from an earlier bind.
     */
    private void setPlaceholders(RecommendViewHolder recommendViewHolder) {
        recommendViewHolder.imageLayout0.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        recommendViewHolder.imageLayout1.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        recommendViewHolder.imageLayout2.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
        recommendViewHolder.imageLayout3.setPlaceholderImage(R.drawable.float_win_img_default_bg_shape);
    }

    /**
     * Fills one row from the item at position i: creator details, counts and click tags first,
     * then up to four preview images in cells 0-3. Cells without an image get setData(null), and a
     * null or empty image list shows the empty-package icons.
     */
    protected void bindItem(int i, RecommendViewHolder recommendViewHolder) {
        RecommendViewHolder recommendViewHolder2 = recommendViewHolder;
        RecommendEmotionBean item = getItem(i);
        ImageSelectorUtil.loadImage(recommendViewHolder2.userIcon, item.sIcon);
        // The nickname gets a fixed suffix appended, and the package name is wrapped in corner
        // brackets.
        recommendViewHolder2.userName.setText(String.format("%s 创建", item.sNickname));
        recommendViewHolder2.pkgName.setText(String.format("「%s」", item.emoticonName));
        recommendViewHolder2.scanNum.setText(String.valueOf(item.emoticonAccessCount));
        recommendViewHolder2.collectNum.setText(String.valueOf(item.emoticonNoteCount));
        // 0 and 8 are View.VISIBLE and View.GONE, so a count of zero or below hides its label.
        recommendViewHolder2.scanNum.setVisibility(item.emoticonAccessCount > 0 ? 0 : 8);
        recommendViewHolder2.collectNum.setVisibility(item.emoticonNoteCount > 0 ? 0 : 8);
        // Tags are rewritten on every bind because rows are recycled, and the listener reads the
        // tag at click time, so it gets the uId of the package now in the row. The tag must be a
        // Long or the cast in onClick fails.
        recommendViewHolder2.userName.setTag(Long.valueOf(item.uId));
        recommendViewHolder2.userIcon.setTag(Long.valueOf(item.uId));
        // Both views use the one listener instance held by the adapter instead of a new one per
        // row.
        recommendViewHolder2.userName.setOnClickListener(this.itemClickListener);
        recommendViewHolder2.userIcon.setOnClickListener(this.itemClickListener);
        if (item.emoticonList != null) {
            // Caps the preview at four images: a list of 6 gives indexes 0-3, a list of 1 gives
            // index 0.
            List<EmoticonImgBean> subList = item.emoticonList.subList(0, Math.min(item.emoticonList.size(), 4));
            if (subList == null || subList.size() == 0) {
                recommendViewHolder2.setEmptyPlaceholders();
                return;
            }
            EmoticonImgBean emoticonImgBean = null;
            int size = subList.size();
            EmoticonImgBean emoticonImgBean2 = null;
            EmoticonImgBean emoticonImgBean3 = null;
            EmoticonImgBean emoticonImgBean4 = null;
            // Each case fills the beans for the positions present and leaves the rest null. Size
            // here is always 1 to 4.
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
            // With 2 images, cells 0 and 1 get URLs, cell 2 gets null here, and cell 3 takes the
            // null branch below.
            if (emoticonImgBean == null) {
                recommendViewHolder2.imageLayout0.setData(null);
            } else {
                recommendViewHolder2.imageLayout0.setData(emoticonImgBean.imgUrl);
            }
            if (emoticonImgBean2 == null) {
                recommendViewHolder2.imageLayout1.setData(null);
            } else {
                recommendViewHolder2.imageLayout1.setData(emoticonImgBean2.imgUrl);
            }
            if (emoticonImgBean3 == null) {
                recommendViewHolder2.imageLayout2.setData(null);
            } else {
                recommendViewHolder2.imageLayout2.setData(emoticonImgBean3.imgUrl);
            }
            if (emoticonImgBean4 == null) {
                // Hiding the count clears a badge a recycled row may still show from an earlier
                // four-image package.
                recommendViewHolder2.imageLayout3.hideTotalCount();
                recommendViewHolder2.imageLayout3.setData(null);
                return;
            }
            // The last cell shows the total count when the package has more images
            if (item.emoticonNum > 4) {
                // Example: 4 previews of a package with emoticonNum 9 show 9 on cell 3, while
                // emoticonNum 4 hides it.
                recommendViewHolder2.imageLayout3.showTotalCount(item.emoticonNum);
            } else {
                recommendViewHolder2.imageLayout3.hideTotalCount();
            }
            recommendViewHolder2.imageLayout3.setData(emoticonImgBean4.imgUrl);
            return;
        }
        // Reached only when emoticonList is null.
        recommendViewHolder2.setEmptyPlaceholders();
    }

    /**
     * One listener serves every row's avatar and nickname. It reads the creator uId from the
     * clicked view's tag and launches with the adapter's context, that id and the fixed string
     * "Other".
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ImageViewerLauncher.launch(RecommendEmoticonAdapter.this.context, ((Long) view.getTag()).longValue(), "Other");
        }
    };

    /**
     * Holds the row's child views, looked up once at inflation and kept in the row's tag by
     * getView.
     */
    class RecommendViewHolder {
        EmoticonCornerImgLayout imageLayout0;
        EmoticonCornerImgLayout imageLayout1;
        EmoticonCornerImgLayout imageLayout2;
        EmoticonCornerImgLayout imageLayout3;
        TextView collectNum;
        View bottomDivider;
        View bottomArea;
        TextView userName;
        SimpleDraweeView userIcon;
        TextView scanNum;
        TextView pkgName;

        /**
         * All four cells share one LayoutParams: square cellWidth by cellWidth, each with left margin spacing.
         */
        public RecommendViewHolder(View view, int cellWidth, int spacing) {
            view.findViewById(R.id.img_layout);
            this.imageLayout0 = (EmoticonCornerImgLayout) view.findViewById(R.id.emoticon0);
            this.imageLayout1 = (EmoticonCornerImgLayout) view.findViewById(R.id.emoticon1);
            this.imageLayout2 = (EmoticonCornerImgLayout) view.findViewById(R.id.emoticon2);
            this.imageLayout3 = (EmoticonCornerImgLayout) view.findViewById(R.id.emoticon3);
            this.userIcon = (SimpleDraweeView) view.findViewById(R.id.user_icon);
            this.scanNum = (TextView) view.findViewById(R.id.emoticon_scan_num);
            this.userName = (TextView) view.findViewById(R.id.user_name);
            this.collectNum = (TextView) view.findViewById(R.id.emoticon_collect_num);
            this.pkgName = (TextView) view.findViewById(R.id.emo_pkg_name);
            this.bottomArea = view.findViewById(R.id.bottom_area_layout);
            this.bottomDivider = view.findViewById(R.id.bottom_divider);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cellWidth, cellWidth);
            layoutParams.leftMargin = spacing;
            this.imageLayout0.setLayoutParams(layoutParams);
            this.imageLayout1.setLayoutParams(layoutParams);
            this.imageLayout2.setLayoutParams(layoutParams);
            this.imageLayout3.setLayoutParams(layoutParams);
            // The cast requires bottom_area_layout to sit inside a LinearLayout. The 15 dp bottom
            // margin is set once here at inflation, not on each bind.
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.bottomArea.getLayoutParams();
            layoutParams2.bottomMargin = ScreenUtil.dip2px(RecommendEmoticonAdapter.this.context, 15.0f);
            this.bottomArea.setLayoutParams(layoutParams2);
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
