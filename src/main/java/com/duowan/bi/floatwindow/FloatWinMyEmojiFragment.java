/*
 * Shows the signed-in user's emoticon packages in a three-column grid inside the float window,
 * with pull-to-refresh, three entrance buttons and a login prompt, and a synthetic "DIY" package
 * added as the last item of every list it builds. createView inflates the layout and registers
 * with EventBus, initViews wires the clicks, and initData builds the adapter, header and refresh
 * handler and then picks the first LoadType. loadEmoticons turns each LoadType into a CachePolicy,
 * runs the list request and replaces the adapter contents in its callback. The static
 * netDataLoaded flag remembers that a network load returned a list, so later instances start from
 * cache. Login and cache-clear events change the login prompt, and a login event also reloads from
 * the network.
 */
package com.duowan.bi.floatwindow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.doutu.DouTuUtils;
import com.duowan.bi.ebevent.CacheClearEvent;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.entity.GetEmoticonDataRsp;
import com.duowan.bi.entity.KbRecommendEmoticonPkg;
import com.duowan.bi.floatwindow.adapter.FloatWinMyEmojiAdapter;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.CreateEmoticonRequest;
import com.duowan.bi.proto.EmoticonListRequest;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ptr.RecyclerViewPtrHandler;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FloatWinMyEmojiFragment extends FloatWindowBaseFragment implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private FloatWinMyEmojiAdapter emojiAdapter;//我的表情适配器
    private View makeEntranceBtn;//一键制作入口
    private View emojiEntranceBtn;//表情包入口
    private View searchEntranceBtn;//搜索入口
    private RecyclerView recyclerView;
    private View headerView;
    private View loginLayout;
    private View loginBtn;
    private PtrClassicFrameLayout ptrLayout;

    /**
     * Static, so the value outlives this fragment and is seen by every later instance in the
     * process. It is set to true only when a network response carries a non-null list, and
     * initData reads it to choose between cache-first and first-time loading.
     */
    private static boolean netDataLoaded;


    /**
     * Builds a fresh placeholder package on each call, and every list path appends it last. Its id
     * "DIY" is matched in onItemClick to pick the statistics event.
     */
    public static EmoticonBeanRsp diyEmoticon() {
        EmoticonBeanRsp emoticonBeanRsp = new EmoticonBeanRsp();
        emoticonBeanRsp.emoticonName = "我制作的";
        emoticonBeanRsp.emoticonId = "DIY";
        return emoticonBeanRsp;
    }

    public static FloatWindowBaseFragment createFragment() {
        return new FloatWinMyEmojiFragment();
    }

    @Override
    protected void initViews() {
        // The fields used here are assigned in createView, so that must run before this.
        emojiEntranceBtn.setOnClickListener(this);
        searchEntranceBtn.setOnClickListener(this);
        makeEntranceBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        emojiAdapter = new FloatWinMyEmojiAdapter(getActivity());
        recyclerView.setAdapter(emojiAdapter);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fw_my_emoji_header_layout, null);
        emojiAdapter.addHeaderView(headerView);
        // The bar stays visible until a load path calls hideLoading. A cache hit, any network
        // response and the logged-out path hide it. An empty cache result does not.
        showLoadingBar();

        ptrLayout.setPullToRefresh(true);
        ptrLayout.setPtrHandler(new RecyclerViewPtrHandler(recyclerView) {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Combines the base handler's own check with isPreviewAllowed, so pulling does
                // nothing while preview is not allowed.
                return super.checkCanDoRefresh(frame, content, header) && isPreviewAllowed();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadEmoticons(LoadType.PULL_DOWN);
            }
        });

        emojiAdapter.setOnItemClickListener(this);

        // Start-up choice: after an earlier network success, CACHE_PRIORITY reads cache only and
        // falls back to the network if the cache is empty. A logged-out user goes through
        // ONLY_CACHE, which only shows the DIY entry. A logged-in first visit uses FIRST_IN, which
        // maps to CACHE_NET.
        if (netDataLoaded) {
            loadEmoticons(LoadType.CACHE_PRIORITY);
        } else {
            if (!UserModel.isLogined()) {
                loadEmoticons(LoadType.ONLY_CACHE);
            } else {
                loadEmoticons(LoadType.FIRST_IN);
            }
        }

        if (UserModel.isLogined()) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        // The first three buttons show a toast with a key string and log a statistics event. Only
        // the login button starts another screen.
        switch (v.getId()) {
            case R.id.btn_make_entrance:
                showToast("frag_make");
                StatisticsUtil2.onEvent("FWOnekeyEntranceClick");
                break;
            case R.id.btn_emoji_entrance:
                showToast("frag_emoji_kb");
                StatisticsUtil2.onEvent("FWEmojiEntranceClick");
                break;
            case R.id.btn_search_entrance:
                showToast("frag_search");
                StatisticsUtil2.onEvent("FWSearchEntranceClick");
                break;
            case R.id.btn_login:
                ImageViewerLauncher.toLogin(getActivity(), true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in createView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(UserProfileEvent event) {
        // A profile event is taken as a login. The prompt is hidden and PULL_DOWN forces a
        // network-only reload.
        loginLayout.setVisibility(View.GONE);
        loadEmoticons(LoadType.PULL_DOWN);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (getActivity() == null) return;

        EmoticonBeanRsp emoticonBeanRsp = emojiAdapter.getItem(position);
        KbRecommendEmoticonPkg kbRecommendEmoticonPkg = new KbRecommendEmoticonPkg(emoticonBeanRsp);

        // Statistics class is chosen in order: a store emoticon id first, then the "DIY" id, then
        // isCollection == 1 as collected, otherwise created by the user. The package is then
        // opened through the host activity, which must be a NewFloatWindowActivity.
        FloatWinEmoticonPkgBean floatWinEmoticonPkgBean = new FloatWinEmoticonPkgBean(kbRecommendEmoticonPkg, FloatWinEmoticonPkgBean.PKG_TYPE_USER, emoticonBeanRsp.isCollection);

        //统计
        if (DouTuUtils.isStoreEmoticon(floatWinEmoticonPkgBean.mId)) {
            StatisticsUtil2.onEvent("FWMyFavorEmoticonPkgClick");
        } else if ("DIY".equals(floatWinEmoticonPkgBean.mId)) {
            StatisticsUtil2.onEvent("FWMyDiyEmoticonPkgClick");
        } else {
            if (emoticonBeanRsp.isCollection == 1) {
                StatisticsUtil2.onEvent("FWMyCollectEmoticonPkgClickNew");
            } else {
                StatisticsUtil2.onEvent("FWMyCreateEmoticonPkgClick");
            }
        }
        ((NewFloatWindowActivity) getActivity()).openEmoticonPkg(floatWinEmoticonPkgBean, 1, false);
    }

    @Override
    protected View[] getPreviewViews() {
        return new View[]{recyclerView};
    }

    /**
     * 获取表情列表
     */
    private void loadEmoticons(final LoadType loadType) {
        // A logged-out user gets no request, and the else branch shows only the DIY entry.
        if (UserModel.isLogined()) {
            EmoticonListRequest emoticonListRequest = new EmoticonListRequest(UserModel.getUid(), 1);

            // Mapping: FIRST_IN goes to CACHE_NET, CACHE_PRIORITY goes to ONLY_CACHE, and every
            // other type, including PULL_DOWN, stays ONLY_NET.
            CachePolicy cachePolicy = CachePolicy.ONLY_NET;
            if (loadType == LoadType.FIRST_IN) {
                cachePolicy = CachePolicy.CACHE_NET;
            } else if (loadType == LoadType.CACHE_PRIORITY) {
                cachePolicy = CachePolicy.ONLY_CACHE;
            }

            ProtoRequest.create(Integer.valueOf(CreateEmoticonRequest.class.hashCode()), emoticonListRequest).execute(cachePolicy, new ProtoCallback2() {
                @Override
                public void onResponse(ProtoResponse response) {
                    // The response can arrive after the fragment is detached or in an invalid
                    // state. It is dropped then, so the views are not touched.
                    if (getActivity() == null || isStateInvalid())
                        return;

                    GetEmoticonDataRsp getEmoticonDataRsp = response.getResponse(EmoticonListRequest.class);

                    ArrayList<EmoticonBeanRsp> data = null;

                    // Cache results: an empty cache gives an empty list and leaves the loading bar
                    // showing. Under CACHE_PRIORITY it also starts a network reload. Network
                    // results always end the refresh animation and hide loading, whether or not a
                    // list came back.
                    if (response.dataFrom == DataFrom.Cache) {
                        if (getEmoticonDataRsp == null || getEmoticonDataRsp.list == null) {
                            data = new ArrayList<>();
                            if (loadType == LoadType.CACHE_PRIORITY) {
                                loadEmoticons(LoadType.PULL_DOWN);
                            }
                        } else {

                            hideLoading();
                            data = getEmoticonDataRsp.list;
                        }
                    } else {
                        ptrLayout.refreshComplete();
                        hideLoading();
                        if (getEmoticonDataRsp == null || getEmoticonDataRsp.list == null) {
                            data = new ArrayList<>();
                        } else {
                            data = getEmoticonDataRsp.list;
                            netDataLoaded = true;
                        }
                    }

                    // The DIY entry goes after the server items. For example, two server packages
                    // give three grid items, with DIY third.
                    data.add(diyEmoticon());
                    // Clearing, notifying and then adding replaces the grid instead of appending,
                    // so a later callback does not duplicate items.
                    emojiAdapter.getData().clear();
                    emojiAdapter.notifyDataSetChanged();
                    emojiAdapter.addData(data);
                }
            });
        } else {
            hideLoading();
            ArrayList<EmoticonBeanRsp> datalist = new ArrayList<>();
            datalist.add(diyEmoticon());
            emojiAdapter.getData().clear();
            emojiAdapter.notifyDataSetChanged();
            emojiAdapter.addData(datalist);
        }

    }

    @Override
    public void refreshContent() {

    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.float_win_my_emoji_fragment, null);
        loadingBar = (ProgressBar) contentView.findViewById(R.id.loading_pb);
        makeEntranceBtn = contentView.findViewById(R.id.btn_make_entrance);
        emojiEntranceBtn = contentView.findViewById(R.id.btn_emoji_entrance);
        searchEntranceBtn = contentView.findViewById(R.id.btn_search_entrance);
        loginLayout = contentView.findViewById(R.id.login_layout);
        loginBtn = contentView.findViewById(R.id.btn_login);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.fw_brv);
        ptrLayout = contentView.findViewById(R.id.ptr_layout);

        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Registered here, before initData runs, so events can reach the fragment; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        return contentView;
    }

    @Subscribe
    public void onEventMainThread(CacheClearEvent event) {
        // Only the login prompt is shown again; the list is left as it is.
        loginLayout.setVisibility(View.VISIBLE);
    }
}
