/*
 * Lists the user's favourite emoticon packages in a three-column grid with pull-to-refresh, and
 * always ends the list with a local "我制作的" entry. A logged-out user sees a login prompt and only
 * that entry; after login, UserProfileEvent hides the prompt and reloads from the network.
 * loadEmoticonPackages picks a cache policy from the load type, and its callback replaces the
 * adapter data. Tapping a package pushes a detail fragment for it.
 */
package com.duowan.bi.biz.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.adapter.EmoticonPkgAdapter;
import com.duowan.bi.biz.comment.bean.EmoticonPackageBean;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.entity.GetEmoticonDataRsp;
import com.duowan.bi.floatwindow.view.FloatWinGridLayoutManager;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.CreateEmoticonRequest;
import com.duowan.bi.proto.EmoticonListRequest;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.ptr.RecyclerViewPtrHandler;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyFavoriteEPResFragment extends ResBaseFragment implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private EmoticonPkgAdapter pkgAdapter;

    private PtrClassicFrameLayout ptrLayout;
    private View loginLayout;
    private View loginButton;

    public static MyFavoriteEPResFragment newInstance(String tabId) {
        MyFavoriteEPResFragment fragment = new MyFavoriteEPResFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_tab_id", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.comment_my_favourite_ep_res_fragment, null);
        // progressBar is the base-class field that showProgress and hideProgress act on.
        progressBar = view.findViewById(R.id.loading_pb);
        recyclerView = view.findViewById(R.id.fw_brv);
        ptrLayout = view.findViewById(R.id.ptr_layout);
        loginLayout = view.findViewById(R.id.login_layout);
        loginButton = view.findViewById(R.id.btn_login);
        recyclerView.setLayoutManager(new FloatWinGridLayoutManager(getActivity(), 3));

        // Registered here and unregistered in onDestroy, so the two calls form a pair.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void initListener() {
        loginButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The adapter is created here, so initData must run after createContentView has found the
        // views.
        recyclerView.setAdapter(pkgAdapter = new EmoticonPkgAdapter(getActivity()));

        showProgress();

        ptrLayout.setPullToRefresh(true);
        ptrLayout.setPtrHandler(new RecyclerViewPtrHandler(recyclerView) {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull maps to PULL_DOWN, which forces a network-only fetch.
                loadEmoticonPackages(LoadType.PULL_DOWN);
            }
        });

        pkgAdapter.setOnItemClickListener(this);

        // A first load uses CACHE_NET, and the callback tells cache responses apart from network
        // responses.
        loadEmoticonPackages(LoadType.FIRST_IN);

        if (UserModel.isLogined()) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                ImageViewerLauncher.launchLogin(getActivity());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(UserProfileEvent event) {
        // Login hides the prompt and fetches fresh data from the network.
        loginLayout.setVisibility(View.GONE);
        loadEmoticonPackages(LoadType.PULL_DOWN);
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

        if (getActivity() == null) {
            return;
        }

        // Pushes a detail fragment for the package at position i, carrying the same tab id.
        super.addFragment(EmoticonPkgDetailFragment.newInstance(pkgAdapter.getItem(i), getTabId()), EmoticonPkgDetailFragment.class.getName());
    }

    @Override
    public View[] getScrollableViews() {
        return new View[]{recyclerView};
    }

    private void loadEmoticonPackages(final LoadType loadType) {
        // When logged out, no request is sent: the refresh indicator stops and only the "我制作的"
        // entry is shown.
        if (!UserModel.isLogined()) {
            ptrLayout.refreshComplete();
            hideProgress();
            List<EmoticonPackageBean> emoticonBeanList = new ArrayList<>();
            emoticonBeanList.add(createDiyPackageBean());
            pkgAdapter.getData().clear();
            pkgAdapter.addData(emoticonBeanList);
        } else {
            EmoticonListRequest request = new EmoticonListRequest(UserModel.getUid(), 1);
            // FIRST_IN maps to CACHE_NET, CACHE_PRIORITY to ONLY_CACHE, and any other type, such
            // as PULL_DOWN, to ONLY_NET.
            CachePolicy cachePolicy = loadType == LoadType.FIRST_IN ? CachePolicy.CACHE_NET : (loadType == LoadType.CACHE_PRIORITY ? CachePolicy.ONLY_CACHE : CachePolicy.ONLY_NET);

            ProtoRequest.create(CreateEmoticonRequest.class.hashCode(), request).execute(cachePolicy, new ProtoCallback2() {
                @Override
                public void onResponse(ProtoResponse response) {
                    // Responses that arrive after the fragment is gone are ignored.
                    if ((getActivity() == null) || isDestroyed()) {
                        return;
                    }

                        GetEmoticonDataRsp rsp = response.getResponse(EmoticonListRequest.class);

                        List<EmoticonPackageBean> emoticonBeanList;
                        if (response.dataFrom == DataFrom.Cache) {
                            // On a cache miss, the progress bar stays visible and the refresh is
                            // not completed. Under CACHE_PRIORITY, a network load is started as
                            // well.
                            if (rsp == null || rsp.list == null) {
                                emoticonBeanList = new ArrayList<>();
                                if (loadType == LoadType.CACHE_PRIORITY) {
                                    loadEmoticonPackages(LoadType.PULL_DOWN);
                                }
                            } else {
                                hideProgress();
                                emoticonBeanList = EmoticonPackageBean.convertEmoticonBean(rsp.list);

                            }
                        } else {
                            // A network response always ends the refresh and hides the progress
                            // bar, even when it carries no list.
                            ptrLayout.refreshComplete();
                            hideProgress();
                            if (rsp == null || rsp.list == null) {
                                emoticonBeanList = new ArrayList<>();
                            } else {
                                emoticonBeanList = EmoticonPackageBean.convertEmoticonBean(rsp.list);
                            }

                        }
                        // The "我制作的" entry is appended last, so the grid is never empty; for
                        // example, 3 packages give 4 cells.
                        emoticonBeanList.add(createDiyPackageBean());
                        if (pkgAdapter != null) {
                            pkgAdapter.getData().clear();
                            pkgAdapter.addData(emoticonBeanList);
                        }
                }
            });
        }
    }

    /**
     * Builds a fresh bean on each call, marked by the id "DIY".
     */
    public static EmoticonPackageBean createDiyPackageBean() {
        // 添加 “我制作的” ; 让我制作的也能显示；
        EmoticonPackageBean diyEmoticonPackage = new EmoticonPackageBean();
        diyEmoticonPackage.mName = "我制作的";
        diyEmoticonPackage.mId = "DIY";
        return diyEmoticonPackage;
    }

}
