/*
 * Shows a horizontal row of emoticon package covers, with 24dp side padding and a middle divider
 * given 33dp padding. Each cover's side is sized so that three covers fill the screen width.
 * setData adds one EmoticonPkgCoverView per item. Clicking a cover builds an EmoticonDetailBean
 * from that package, opens it in the image viewer and logs a statistics event.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;

import java.util.List;

public class EmoPkgSearchCoverSetLayout extends LinearLayout {

    public EmoPkgSearchCoverSetLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        // calcCoverSideLength subtracts these same 33dp and 24dp figures, so a change here must be
        // matched there.
        setDividerPadding(DensityUtil2.dpToPx(33.0F, AppContextHolder.getContext().getResources().getDisplayMetrics()));
        setDividerDrawable(getResources().getDrawable(R.drawable.searsh_emo_pkg_item_divider));
        int padding = DensityUtil2.dpToPx(24.0F, AppContextHolder.getContext().getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    /**
     * Copies the package's id, name, counts, collection flag and image list into a detail bean for
     * the viewer. A null package opens nothing.
     */
    private void openEmoticonDetail(EmoticonBeanRsp emoticonBeanRsp) {
        if (emoticonBeanRsp != null) {
            EmoticonDetailBean data = new EmoticonDetailBean();
            data.emoticonId = emoticonBeanRsp.emoticonId;
            data.emoticonName = emoticonBeanRsp.emoticonName;

            if (data.emoticonList != null && data.emoticonList.size() > 0) {
                emoticonBeanRsp.emoticonImg = data.emoticonList.get(0).imgUrl;
            }
            data.totalCount = emoticonBeanRsp.emoticonNum;
            data.isCollection = emoticonBeanRsp.isCollection;
            data.emoticonAccessCount = emoticonBeanRsp.emoticonAccessCount;
            data.emoticonNoteCount = emoticonBeanRsp.emoticonNoteCount;
            data.emoticonList = emoticonBeanRsp.emoticonList;
            ImageViewerLauncher.launch(getContext(), data, data.emoticonId, false);
        }
    }

    /**
     * Appends to any existing children without clearing them; a null list adds nothing.
     */
    public void setData(List<EmoticonBeanRsp> emoticonBeanRsps) {
        if (emoticonBeanRsps != null) {
            for (final EmoticonBeanRsp item : emoticonBeanRsps) {
                View emoticonPkgCoverView = createCoverView(item);
                addView(emoticonPkgCoverView);
            }
        }
    }

    private View createCoverView(final EmoticonBeanRsp emoticonBeanRsp) {
        EmoticonPkgCoverView view = new EmoticonPkgCoverView(getContext());
        // The size is always worked out for three covers, so rows with fewer items keep the same
        // cover size.
        view.setCoverSideLength(calcCoverSideLength(3));
        view.setPkgData(emoticonBeanRsp);
        view.setOnClickListener(new EmoticonPkgCoverView.OnClickListener() {
            @Override
            public void onEmoPkgCoverViewClick(EmoticonBeanRsp emoPkg) {
                openEmoticonDetail(emoPkg);
                StatisticsUtil2.onEvent(getContext(), "EmojiPackageSearchResultItemClick");
            }
        });
        return view;
    }

    /**
     * Screen width minus the divider gaps and both paddings, split evenly. For example, 1080px at
     * density 3: (1080 − 2×99 − 2×72) / 3 = 246px. A count of zero or less gives 0.
     */
    private int calcCoverSideLength(int count) {
        int result = 0;
        if (count > 0) {
            int coverDividerTotal = DensityUtil2.dpToPx(33.0F, AppContextHolder.getContext().getResources().getDisplayMetrics()) * (count - 1);
            int layoutPaddingTotal = DensityUtil2.dpToPx(24.0F, AppContextHolder.getContext().getResources().getDisplayMetrics()) * 2;
            result = (ScreenUtil.getScreenWidth(AppContextHolder.getContext()) - coverDividerTotal - layoutPaddingTotal) / count;
        }
        return result;
    }
}
