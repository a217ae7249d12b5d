/*
 * Shows a list of topic bars handed in as a serialized TotalBarItem, with no network loading of
 * its own. newInstance stores the item in the arguments Bundle under "extra_total_bar_item", and
 * initData reads it back and gives its vBarInfo list to BarAdapter. initData uses statusView and
 * adapter, so onCreateContentView must already have built them. Tapping a row opens that bar's
 * sJumpUrl and logs a "CommunityTopicItemClick" statistics event carrying the bar name.
 */
package com.duowan.bi.biz.discovery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.common.BiLazyFragment;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.MultiStatusView;
import com.duowan.bi.wup.ZB.BarInfo;
import com.duowan.bi.wup.ZB.TotalBarItem;
import com.duowan.bi.wup.ZB.UserSort;
import com.facebook.drawee.view.SimpleDraweeView;

public class TopicListFragment extends BiLazyFragment {
    private RecyclerView recyclerView;
    private BarAdapter adapter;
    private MultiStatusView statusView;
    /**
     * The argument read back in initData; it stays null until initData runs, or when the Bundle
     * has no such entry.
     */
    private TotalBarItem totalBarItem;

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        // Inflated with a null parent, so the root layout params in the XML are not applied
        // against a container.
        rootView = inflater.inflate(R.layout.bar_fragment, null);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        statusView = new MultiStatusView(getActivity());
        // statusView starts in status 1 and becomes the adapter's empty view below, so any status
        // set later in initData shows in the list area while no rows exist.
        statusView.setStatus(1);
        statusView.setEmptyText("暂无话题~");
        statusView.setContentGravity(49, 0, ScreenUtil.dip2px(getContext(), 30));
        adapter = new BarAdapter(getContext());
        // While the adapter holds no data it displays statusView instead of rows.
        adapter.setEmptyView(statusView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    protected void bindListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // Looks up the item through the fragment's adapter field rather than the
                    // callback parameter; a position out of range throws, and the catch below only
                    // prints it.
                    BarInfo barInfo = TopicListFragment.this.adapter.getData().get(position);
                    if (barInfo != null) {
                        ImageViewerLauncher.openUrl(getContext(), barInfo.sJumpUrl);
                        StatisticsUtil2.onEvent(getContext(), "CommunityTopicItemClick", barInfo.sName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Without arguments nothing is set, so statusView keeps its initial status 1.
        if (getArguments() == null) return;
        totalBarItem = (TotalBarItem) getArguments().getSerializable("extra_total_bar_item");
        // A missing or null entry is treated as a load failure: error text plus status 2.
        if (totalBarItem == null) {
            statusView.setErrorText("加载数据失败");
            statusView.setStatus(2);
            return;
        }

        // A null or empty list sets status 0 and leaves the adapter empty, so statusView stays
        // visible in place of rows.
        if (totalBarItem.vBarInfo == null || totalBarItem.vBarInfo.size() <= 0) {
            statusView.setStatus(0);
        } else {
            adapter.setNewData(totalBarItem.vBarInfo);
        }
    }

    /**
     * Binds each BarInfo to one bar_item row: icon, name, post count and the attached user's
     * nickname and avatar.
     */
    public static class BarAdapter extends BaseQuickAdapter<BarInfo, BaseViewHolder> {

        public BarAdapter(Context context) {
            super(R.layout.bar_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, BarInfo item) {
            ((SimpleDraweeView) helper.getView(R.id.bar_icon)).setImageURI(item.sIcon);
            helper.setText(R.id.bar_title, item.sName);
            // The post count is formatted with %s, so for example iMomNum 12 becomes "12条帖子".
            helper.setText(R.id.bar_count, String.format("%s条帖子", item.iMomNum));

            UserSort uinfo = item.tUser;
            // Nickname and avatar are written when tUser is present; otherwise those views
            // are cleared.
            if(uinfo != null) {
                helper.setText(R.id.bar_nickname, uinfo.sNickname);
                ((SimpleDraweeView) helper.getView(R.id.bar_avatar)).setImageURI(item.tUser.sIcon);
            } else {
                // Clearing matters because row holders are recycled and would otherwise keep the
                // previous bar's user; the next line casts null to String so the call resolves to
                // one setImageURI overload.
                helper.setText(R.id.bar_nickname, "");
                ((SimpleDraweeView) helper.getView(R.id.bar_avatar)).setImageURI((String) null);
            }
        }
    }

    /**
     * The TotalBarItem must be Serializable, because it is stored with putSerializable.
     */
    public static TopicListFragment newInstance(TotalBarItem totalBarItem) {
        Bundle args = new Bundle();
        args.putSerializable("extra_total_bar_item", totalBarItem);
        TopicListFragment fragment = new TopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
