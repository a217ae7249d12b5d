/*
 * Shows recommended users with rank styling. allUsers holds the full list and displayedUsers, the
 * list handed to the base adapter, leaves out the first user when includeTopUser is false.
 * setNewData rebuilds both lists, while setIncludeTopUser inserts or removes the first user at the
 * front and scrolls to the start. convert gives the first three ranks a ribbon and icon, working
 * out the rank from the adapter position and whether the first user is shown.
 */
package com.duowan.bi.biz.discovery.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.view.RecommendedUserItemView;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.wup.ZB.UserSort;

import java.util.ArrayList;
import java.util.List;

public class RecommendedUserAdapter extends BaseQuickAdapter<UserSort, BaseViewHolder> {
    /**
     * Starts true, so by default the first user is displayed.
     */
    private boolean               includeTopUser = true;
    /**
     * Passed to super.setNewData as the list to display.
     */
    private List<UserSort>        displayedUsers = new ArrayList<>();
    private List<UserSort>        allUsers = new ArrayList<>();
    private Context               context;
    private int                   screenWidth;

    public RecommendedUserAdapter(Context context) {
        super(R.layout.recommended_user_item_layout);
        this.context     = context;
        // Read once at construction and later used for each item's minimum width.
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A call with the current value does nothing; with no users it only stores the flag, which the
     * next setNewData applies.
     */
    public void setIncludeTopUser(boolean includeTop) {
        if (includeTopUser == includeTop) {
            return;
        }
        includeTopUser = includeTop;
        if (allUsers.size() <= 0) {
            return;
        }
        UserSort topUser = allUsers.get(0);
        if (includeTopUser) {
            // The contains check stops the first user from being inserted twice.
            if (!getData().contains(topUser)) {
                getRecyclerView().smoothScrollToPosition(0);
                addData(0, topUser);
            }
        } else {
            if (getData().contains(topUser)) {
                // topUser is allUsers.get(0), so indexOf yields 0, which matches its row when it
                // is displayed first.
                int position = allUsers.indexOf(topUser);
                getRecyclerView().smoothScrollToPosition(0);
                remove(position);
            }

        }
    }

    @Override
    public void setNewData(@Nullable List<UserSort> data) {
        allUsers.clear();
        if (data != null) {
            allUsers.addAll(data);
        }
        displayedUsers.clear();
        displayedUsers.addAll(allUsers);

        if (!includeTopUser && allUsers.size() > 0) {
            displayedUsers.remove(allUsers.get(0));
        }

        super.setNewData(displayedUsers);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserSort item) {
        RecommendedUserItemView recommendedUserView = helper.getView(R.id.recommended_user_item_view);
        recommendedUserView.setUserName(item.sNickname);
        recommendedUserView.setUserAvatar(item.sIcon);
        recommendedUserView.setUserRibbon(item.sSortMsg);

        int position = helper.getAdapterPosition();
        if (position == 0 && includeTopUser) {
            recommendedUserView.setUserRibbonSize(ScreenUtil.dip2px(context, 67.0f), ScreenUtil.dip2px(context, 16.0f));
            recommendedUserView.setUserRibbonMargins(0, ScreenUtil.dip2px(context, 0.6f), 0, 0);
            recommendedUserView.setUserRibbonBackground(R.drawable.bg_ribbon_1);
            recommendedUserView.setUserRankIcon(R.drawable.icon_rank_1);
            recommendedUserView.setUserRankIconVisible(true);
        } else if ((position == 0 && !includeTopUser) || (position == 1 && includeTopUser)) {
            recommendedUserView.setUserRibbonSize(ScreenUtil.dip2px(context, 67.0f), ScreenUtil.dip2px(context, 16.0f));
            recommendedUserView.setUserRibbonMargins(0, ScreenUtil.dip2px(context, 0.6f), 0, 0);
            recommendedUserView.setUserRibbonBackground(R.drawable.bg_ribbon_2);
            recommendedUserView.setUserRankIcon(R.drawable.icon_rank_2);
            recommendedUserView.setUserRankIconVisible(true);
        } else if ((position == 1 && !includeTopUser) || (position == 2 && includeTopUser)) {
            recommendedUserView.setUserRibbonSize(ScreenUtil.dip2px(context, 67.0f), ScreenUtil.dip2px(context, 16.0f));
            recommendedUserView.setUserRibbonMargins(0, ScreenUtil.dip2px(context, 0.6f), 0, 0);
            recommendedUserView.setUserRibbonBackground(R.drawable.bg_ribbon_3);
            recommendedUserView.setUserRankIcon(R.drawable.icon_rank_3);
            recommendedUserView.setUserRankIconVisible(true);
        } else {
            recommendedUserView.setUserRibbonSize(ScreenUtil.dip2px(context, 42.0f), ScreenUtil.dip2px(context, 14.0f));
            recommendedUserView.setUserRibbonMargins(0, 0, 0, 0);
            recommendedUserView.setUserRibbonBackground(R.drawable.bg_ribbon_gray);
            recommendedUserView.setUserRankIconVisible(false);
        }

        // For example, a 1080-pixel width gives a minimum of 240, so about four and a half items
        // span the screen.
        recommendedUserView.setMinimumWidth((int) (screenWidth / 4.5));
    }
}
