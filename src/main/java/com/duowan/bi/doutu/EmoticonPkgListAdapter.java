package com.duowan.bi.doutu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.doutu.view.EmoticonPkgCoverView;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ScreenUtil;

import java.util.List;

/**
 * 表情包列表
 */
public class EmoticonPkgListAdapter extends BaseListAdapter<EmoticonBeanRsp> implements EmoticonPkgCoverView.OnClickListener {

    public EmoticonPkgListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        if (items != null) {
            return (int) Math.ceil(items.size() / 3.0);
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardHolder cardHolder;
        if (convertView != null) {
            cardHolder = (CardHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.searched_all_emo_pkg_list_item_layout, parent, false);
            cardHolder = new CardHolder(convertView);
        }
        // 设置每一块宽和高
        LinearLayout.LayoutParams cellOneParams = (LinearLayout.LayoutParams) cardHolder.cellOne.getLayoutParams();
        LinearLayout.LayoutParams cellTwoParams = (LinearLayout.LayoutParams) cardHolder.cellTwo.getLayoutParams();
        LinearLayout.LayoutParams cellThreeParams = (LinearLayout.LayoutParams) cardHolder.cellThree.getLayoutParams();
        int cellSize = calcCellWidth(3);
        cellOneParams.width = cellSize;
        cellTwoParams.width = cellSize;
        cellThreeParams.width = cellSize;
        cardHolder.cellOne.setLayoutParams(cellOneParams);
        cardHolder.cellTwo.setLayoutParams(cellTwoParams);
        cardHolder.cellThree.setLayoutParams(cellThreeParams);
        int coverSideLength = calcCellWidth(3);
        cardHolder.cellOne.setCoverSideLength(coverSideLength);
        cardHolder.cellTwo.setCoverSideLength(coverSideLength);
        cardHolder.cellThree.setCoverSideLength(coverSideLength);
        bindRow(position, cardHolder);
        return convertView;
    }

    private void bindRow(int position, CardHolder holder) {
        List<EmoticonBeanRsp> rows = getRowItems(position);
        if (rows == null || rows.size() == 0) {
            holder.cellOne.setVisibility(View.GONE);
            holder.cellTwo.setVisibility(View.GONE);
            holder.cellThree.setVisibility(View.GONE);
            return;
        }
        int itemCount = rows.size();
        EmoticonBeanRsp cellOneData = null;
        EmoticonBeanRsp cellTwoData = null;
        EmoticonBeanRsp cellThreeData = null;
        if (itemCount > 0) {
            cellOneData = rows.get(0);
            holder.cellOne.setOnClickListener(this);
        }
        if (itemCount > 1) {
            cellTwoData = rows.get(1);
            holder.cellTwo.setOnClickListener(this);
        }
        if (itemCount > 2) {
            cellThreeData = rows.get(2);
            holder.cellThree.setOnClickListener(this);
        }
        holder.cellOne.setPkgData(cellOneData);
        holder.cellTwo.setPkgData(cellTwoData);
        holder.cellThree.setPkgData(cellThreeData);
    }

    /**
     * figure cover Cell with
     */
    private int calcCellWidth(int perRowCount) {
        if (perRowCount > 0) {
            int itemsMargin = DensityUtil2.dip2px(33.0f, AppContextHolder.getAppContext().getResources().getDisplayMetrics()) * (perRowCount - 1);
            int containerPadding = DensityUtil2.dip2px(24.0f, AppContextHolder.getAppContext().getResources().getDisplayMetrics()) * 2;
            return (ScreenUtil.getScreenWidth(AppContextHolder.getAppContext()) - itemsMargin - containerPadding) / perRowCount;
        }
        return 0;
    }

    protected List<EmoticonBeanRsp> getRowItems(int pos) {
        int count = getCount();
        if (pos >= count) {
            return null;
        }
        int startIndex = pos * 3;
        int endIndex;
        if (pos == count - 1) {
            endIndex = items.size();
        } else {
            endIndex = (pos + 1) * 3;
        }
        return items.subList(startIndex, endIndex);
    }

    private static class CardHolder {
        EmoticonPkgCoverView cellOne;
        EmoticonPkgCoverView cellTwo;
        EmoticonPkgCoverView cellThree;

        CardHolder(View view) {
            cellOne = view.findViewById(R.id.searched_emo_pkg_one);
            cellTwo = view.findViewById(R.id.searched_emo_pkg_two);
            cellThree = view.findViewById(R.id.searched_emo_pkg_three);
            view.setTag(this);
        }
    }

    @Override
    public void onEmoPkgCoverViewClick(EmoticonBeanRsp detailBean) {
        if (detailBean != null) {
            EmoticonDetailBean detailBean1 = new EmoticonDetailBean();
            detailBean1.emoticonId = detailBean.emoticonId;
            detailBean1.emoticonName = detailBean.emoticonName;
            if (detailBean1.emoticonList != null && detailBean1.emoticonList.size() > 0) {
                detailBean.emoticonImg = detailBean1.emoticonList.get(0).imgUrl;
            }
            detailBean1.totalCount = detailBean.emoticonNum;
            detailBean1.isCollection = detailBean.isCollection;
            detailBean1.emoticonAccessCount = detailBean.emoticonAccessCount;
            detailBean1.emoticonNoteCount = detailBean.emoticonNoteCount;
            detailBean1.emoticonList = detailBean.emoticonList;
            ImageViewerLauncher.launch(context, detailBean1, detailBean1.emoticonId, false);
        }
    }
}
