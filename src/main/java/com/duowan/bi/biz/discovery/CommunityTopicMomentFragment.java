/*
 * Shows one bar's moments as a list that loads in pages, using beginId as the cursor. A value of 0
 * asks for the first page, a negative value means the last page has been reached, and only network
 * responses move it forward. Every response tells a hosting IOnRefreshListener that the refresh is
 * over. A first-page response also hands the bar details to a hosting CommunityTopicActivity.
 * EventBus events can add a new moment at the top of the list or reload the list from its first
 * page.
 */
package com.duowan.bi.biz.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.BaseFragment;
import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.adapter.ExtendedMomentAdapter;
import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.ebevent.EmoticonDetailEvent;
import com.duowan.bi.ebevent.CommunityRefreshEvent;
import com.duowan.bi.me.phoneverification.PhoneVerifyHelper;
import com.duowan.bi.proto.request.BarMomentListRequest;
import com.duowan.bi.view.MultiStatusView;
import com.duowan.bi.wup.ZB.BarMomentListRsp;
import com.duowan.bi.wup.ZB.MomComment;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;

import java.security.InvalidParameterException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommunityTopicMomentFragment extends BaseFragment implements View.OnClickListener {

    private static final String EXTRA_BAR_ID = "extra_bar_id";

    private static final String EXTRA_BAR_TYPE = "extra_bar_type";

    private RecyclerView recyclerView;

    private ExtendedMomentAdapter adapter;
    private MultiStatusView statusView;

    private int barId;
    private int barType;
    private long beginId;

    /**
     * Implemented by the host activity so a pull-to-refresh can end once any load has finished.
     */
    public interface IOnRefreshListener {
        void refreshComplete();
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.community_topic_moment_fragment, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        statusView = new MultiStatusView(getActivity());
        // The status view starts in state 1 and becomes the adapter's empty view in initAdapter(),
        // so the list shows it until content arrives.
        statusView.setStatus(1);
        statusView.setEmptyText("暂无内容~");

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // Checked before registering because EventBus throws when the same subscriber registers
        // twice, and createView can run more than once over the fragment's life.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    public static CommunityTopicMomentFragment newInstance(int barId, int barType) {
        CommunityTopicMomentFragment fragment = new CommunityTopicMomentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_BAR_ID, barId);
        bundle.putInt(EXTRA_BAR_TYPE, barType);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initAdapter() {
        adapter = new ExtendedMomentAdapter(getContext(), barId);
        adapter.setEmptyView(statusView);
        // Later pages always come from the network and start at the current beginId.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoments(CachePolicy.ONLY_NET);
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        statusView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Nothing is set up while the fragment is detached. Missing arguments throw, because barId
        // and barType cannot be known without them.
        if (getActivity() == null) {
            return;
        }

        if (null == getArguments()) {
            throw new InvalidParameterException(MomentFragment.class.getSimpleName() + " getArguments is null");
        }
        // The bar id falls back to 0 and the bar type to 1.
        barId = getArguments().getInt(EXTRA_BAR_ID, 0);
        barType = getArguments().getInt(EXTRA_BAR_TYPE, 1);

        this.beginId = 0;

        initAdapter();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();

        // CommunityTopicActivity hides the post button for bar 14, so the list takes back the
        // bottom margin kept for it.
        if(14 == barId){
            lp.bottomMargin =0;
        }

        loadMoments(CachePolicy.CACHE_NET);
    }

    /**
     * Starts again from the first page and skips the cache.
     */
    public void refresh() {
        this.beginId = 0;
        loadMoments(CachePolicy.ONLY_NET);
    }

    @Override
    public void onClick(View v) {
        if (v == statusView) {
            // Tapping the status view retries from the first page, reading the cache before the
            // network.
            this.beginId = 0;
            loadMoments(CachePolicy.CACHE_NET);
        }
    }

    @Override
    protected void sendWupRequest(ProtoCallback callback, CachePolicy policy, WupRequest... requests) {
        // Requests are grouped under this instance's hash code plus the class name, so the cancel
        // in onDestroy() stops this fragment's requests and no others.
        WupMaster.create(hashCode() + CommunityTopicMomentFragment.class.getName(), requests).execute(policy, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != adapter) {
            adapter.release();
        }
        WupMaster.cancel(hashCode() + CommunityTopicMomentFragment.class.getName());
    }

    @Subscribe
    public void onEventMainThread(CommunityRefreshEvent event) {
        if (null != event) {
            // Only type-1 lists for the same bar as the posted moment take it; it is wrapped as
            // FeedItem type 1 and inserted at position 0.
            if (null != event.moment && null != adapter && barType == 1 && event.moment.iBarId == barId) {
                MomComment momComment = new MomComment();
                momComment.tMoment = event.moment;
                adapter.addData(0, new FeedItem(1, momComment));
                recyclerView.smoothScrollToPosition(0);

                // The phone check runs only for posts of type 1.
                if (event.postType == 1) {
                    PhoneVerifyHelper.checkPhoneVerification(getActivity());
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EmoticonDetailEvent event) {
        if (null != event) {
            if (null != event.emoticon && null != adapter && barType == 1) {
                // Resets the cursor so the network response replaces the list rather than adding
                // to it.
                beginId = 0;
                barType = 1;
                loadMoments(CachePolicy.ONLY_NET);
                recyclerView.scrollToPosition(0);
                PhoneVerifyHelper.checkPhoneVerification(getActivity());
            }
        }
    }

    void loadMoments(CachePolicy cachePolicy) {
        // A negative cursor means the server has no more pages, so the call ends paging and sends
        // no request.
        if (beginId < 0) {
            adapter.loadMoreEnd();
            return;
        }
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                try {
                    // Wrapped in try/catch because this runs before the check that the fragment is
                    // still attached.
                    adapter.loadMoreComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (getActivity() == null)
                    return;
                if (adapter == null) {
                    initAdapter();
                }

                int index = response.getResultCode(BarMomentListRequest.class);
                BarMomentListRsp rsp = response.getResponse(BarMomentListRequest.class);

                // Called before the result is checked, so the host activity always releases its
                // refresh lock.
                if (getActivity() instanceof IOnRefreshListener) {
                    ((IOnRefreshListener) getActivity()).refreshComplete();
                }

                if (index < 0) {
                    // Errors from the cache are ignored; only a network failure changes the status
                    // view.
                    if (DataFrom.Net == response.getDataFrom()) {
                        statusView.setStatus(2);
                        if (ResponseCode.ERR_NET_NULL == response.getResponseCode()) {
                            statusView.setErrorImage(R.drawable.icon_load_failed);
                            statusView.setErrorText("网络不给力~~");
                        } else if (!isStateInvalid()) {
                            statusView.setErrorImage(R.drawable.img_user_dont_saved_edit);
                            statusView.setErrorText("加载失败，点击重试");
                        }
                    }
                    return;
                }
                if (rsp == null || null == rsp.vMomCom || rsp.vMomCom.size() <= 0) {
                    if (DataFrom.Net == response.getDataFrom()) {
                        // An empty network page ends paging when the list already has items;
                        // otherwise the status view switches to state 0.
                        if (adapter.getData().size() > 0) {
                            adapter.loadMoreEnd();
                        } else {
                            statusView.setStatus(0);
                        }
                    }
                    return;
                }

                // A cursor of 0 or less means a first page, which replaces the list. With
                // CACHE_NET, the cached page and then the network page both arrive while beginId
                // is still 0, so the network data replaces the cached data.
                if (beginId <= 0) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof CommunityTopicActivity) {
                        ((CommunityTopicActivity) activity).setBarInfo(rsp.tInfo);
                    }
                    adapter.getData().clear();
                    adapter.setNewData(FeedItem.fromMomComments(rsp.vMomCom));
                } else {
                    adapter.addData(FeedItem.fromMomComments(rsp.vMomCom));
                }

                // Only the network moves the cursor forward: a network page with lNextBeginId 120
                // makes the next load-more ask from 120, and a negative value ends paging just
                // below.
                if (response.getDataFrom() == DataFrom.Net) {
                    beginId = rsp.lNextBeginId;
                }
                if (beginId < 0) {
                    adapter.loadMoreEnd();
                }
            }
        }, cachePolicy, new BarMomentListRequest(beginId, barId, barType));
    }
}
