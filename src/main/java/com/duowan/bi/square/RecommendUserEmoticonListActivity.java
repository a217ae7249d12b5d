/*
 * Shows a list of recommended emoticon packages, first from the list passed in the intent and then
 * from paged requests keyed by the current user's id. pageNo and totalPages drive paging: page 1
 * loads on start and on pull-to-refresh, and each load-more asks for pageNo, which rises only
 * after non-empty network data. Event-bus events close the screen, remove a deleted package from
 * the list, or open a package's detail page. The create button leads to package creation, or to
 * login when no profile is present.
 */
package com.duowan.bi.square;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.doutu.CreateEmoticonPkgActivity;
import com.duowan.bi.ebevent.CloseActivityEvent;
import com.duowan.bi.ebevent.EmoticonDeleteEvent;
import com.duowan.bi.ebevent.EmoticonDetailEvent;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.entity.GetRecommendEmotionRsp;
import com.duowan.bi.entity.RecommendEmotionBean;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.RecommendEmotionRequest;
import com.duowan.bi.square.emoticon.RecommendEmoticonAdapter;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecommendUserEmoticonListActivity extends BaseActivity implements View.OnClickListener {

    private RecommendEmoticonAdapter adapter;
    private BiBaseListView listView;
    private BiPtrFrameLayout ptrFrame;
    private View emptyView;
    private View createBtn;
    private ProgressBar loadingBar;

    private ArrayList<RecommendEmotionBean> emoticonList;

    /**
     * The next page to request. It starts at 1 and grows only after a non-empty page arrives from
     * the network, so a cached copy of page 1 does not advance it.
     */
    private int pageNo = 1;
    /**
     * Starts at 2 so a load-more can reach page 2 before the server's count is known. Each
     * non-empty response replaces it with totalPageCount.
     */
    private int totalPages = 2;

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public boolean initViews() {
        // The intent list is read here and becomes the adapter's first contents in initData.
        emoticonList = (ArrayList<RecommendEmotionBean>)getIntent().getSerializableExtra("emoticon_list");
        setContentView(R.layout.recommend_user_emoticon_list_activity);
        ptrFrame = (BiPtrFrameLayout) findViewById(R.id.ptr_frame_layout);
        listView = (BiBaseListView) findViewById(R.id.emoticon_lv);
        emptyView = findViewById(R.id.empty_view);
        createBtn = findViewById(R.id.btn_create_emoticon);
        loadingBar = (ProgressBar)findViewById(R.id.loading_pb);
        BiListViewFooter footer = new BiListViewFooter(this);
        listView.addFooterView(footer);
        listView.setDataLoadDisplayer(footer);
        return true;
    }

    @Override
    public void initData() {
        super.initData();
        setTitle(R.string.str_biu_friends_emoticons);
        adapter = new RecommendEmoticonAdapter(this);
        listView.setAdapter(adapter);
        // The intent list fills the adapter right away. The progress bar stays visible until page
        // 1 arrives from the network.
        adapter.addAll(emoticonList, true);
        loadingBar.setVisibility(View.VISIBLE);
        loadPage(1);
    }

    @Override
    public void onClick(View view) {
        // Creating a package needs a logged-in profile; without one the user is sent to login
        // instead.
        if(view == createBtn) {
            if(UserModel.getUserProfile() == null) {
                // 没有登录
                ImageViewerLauncher.toLogin(this);
            } else {
                CreateEmoticonPkgActivity.start(this, 2);
                StatisticsUtil2.onEvent("CreateEmojiPackageEnryBtnClick", "RecommendEmojiPkgList");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(CloseActivityEvent event) {
        finish();
    }

    @Override
    public void bindListeners() {
        // Registers with the event bus here; onDestroy unregisters.
        EventBus.getDefault().register(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the adapter count belong to the footer and are ignored.
                if(position < 0 || position >= adapter.getCount()) {
                    return;
                }
                RecommendEmotionBean emotion = adapter.getItem(position);
                EmoticonDetailBean emoticonDetailBean = EmoticonDetailBean.createEmoticonDetailBean(emotion);
                ImageViewerLauncher.toEmoticonDetail(RecommendUserEmoticonListActivity.this, emoticonDetailBean, emotion.emoticonId, false);
            }
        });

        createBtn.setOnClickListener(this);

        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadPage(pageNo);
            }
        });

        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts from page 1. pageNo becomes 2 again only after a non-empty
                // network reply.
                pageNo = 1;
                loadPage(pageNo);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list is shown, has children and is at its very
                // top.
                return listView.getChildCount() != 0 && listView.getVisibility() != View.GONE
                        && listView.getChildAt(0).getTop() == 0 && listView.getFirstVisiblePosition() == 0
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * Page 1 shows the loading dialog and resets the footer. A page beyond totalPages marks the
     * footer as no more and sends nothing; with totalPages 3, a request for page 4 stops here.
     * Other pages show the footer loading.
     */
    private void loadPage(final int page) {
        if(page == 1) {
            showLoading();
            listView.showDataLoadComplete();
        } else if(page > totalPages) {
            listView.showDataNoMore();
            return;
        } else {
            listView.showDataLoading();
        }

        CachePolicy cachePolicy = CachePolicy.ONLY_NET;
        // Only page 1 may be served from cache; the callback tells cached and network replies
        // apart by dataFrom.
        if(page == 1) {
            cachePolicy = CachePolicy.CACHE_NET;
        }

        RecommendEmotionRequest.load(UserModel.getUid(), page, cachePolicy, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if(isDestroyed()) {
                    return;
                }
                dismissLoading();
                // The progress bar hides only on a network reply for page 1, so a cached first
                // page keeps it showing until fresh data arrives.
                if(response.dataFrom == DataFrom.Net && page == 1) {
                    loadingBar.setVisibility(View.GONE);
                }

                GetRecommendEmotionRsp rsp = response.getResponse(RecommendEmotionRequest.class);
                if(rsp != null) {
                    List<RecommendEmotionBean> emotions = rsp.list;
                    if(emotions != null && emotions.size() > 0) {
                        totalPages = rsp.totalPageCount;
                        // Page 1 data goes to the adapter with true and later pages with false. An
                        // empty or missing list leaves totalPages and pageNo unchanged.
                        adapter.addAll(rsp.list, page == 1);
                        if(response.dataFrom == DataFrom.Net) {
                            pageNo += 1;
                        }
                    }
                }
                // The empty view appears only after a successful reply leaves the adapter empty,
                // and it hides whenever items exist. A failed reply with an empty adapter leaves
                // it as it was.
                if(response.resultCode == ResponseCode2.SUCCESS && adapter.getCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else if(adapter.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                }

                if(page == 1) {
                    ptrFrame.refreshComplete();
                } else {
                    listView.showDataLoadComplete();
                }
            }
        });
    }

    @Subscribe
    public void onEventMainThread(EmoticonDeleteEvent event) {
        // Removes the first package whose id equals the deleted id; no match changes nothing.
        List<RecommendEmotionBean> list = adapter.getItems();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).emoticonId.equals(event.emoticonId)) {
                    adapter.removeAt(i);
                    return;
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EmoticonDetailEvent event) {
        // Only events with source 2 open the detail page, after a 500 ms delay on the main thread.
        if (event.source == 2) {
            final EmoticonDetailBean detail = event.detailBean;
            TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageViewerLauncher.toEmoticonDetail(RecommendUserEmoticonListActivity.this, detail, detail.emoticonId, true);
                }
            }, 500);
        }
    }
}
