/*
 * Shows the images of one emoticon package in a four-column staggered grid, loaded page by page.
 * The factories store the package bean, tab id and optional title icon URL as arguments; initData
 * reads them and loads page 1. The load-more listener then requests currentPage + 1 until
 * totalPages is passed. A package whose id is "DIY" loads hot images through FloatWinDataHelper
 * and is not paged. Taps and check box changes go through an ICallBack that forwards to
 * getCallBack(). EmoticonUpdateEvents received between onCreate and onDestroy refresh the matching
 * item's check box.
 */
package com.duowan.bi.biz.comment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.adapter.ResourceAdapter;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.biz.comment.bean.EmoticonPackageBean;
import com.duowan.bi.biz.comment.listener.ICallBack;
import com.duowan.bi.biz.comment.utils.CommentBeanConverter;
import com.duowan.bi.biz.comment.view.SimpleTitleBar;
import com.duowan.bi.ebevent.EmoticonUpdateEvent;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.GetEmojiDetailListRsp;
import com.duowan.bi.entity.GetKbRecommendEmoticonDetailRsp;
import com.duowan.bi.entity.KbRecommendEmoticon;
import com.duowan.bi.floatwindow.FloatWinDataHelper;
import com.duowan.bi.floatwindow.FloatWinEmoticonPkgBean;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.EmojiDetailListRequest;
import com.duowan.bi.proto.KbEmoticonDetailProto;
import com.duowan.bi.view.BiEmptyView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.dralavo.commonutil.util.LogUtil;
import com.dralavo.commonutil.util.Method;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EmoticonPkgDetailFragment extends ResBaseFragment {
    private ResourceAdapter resourceAdapter;
    private RecyclerView recyclerView;
    private BiEmptyView emptyView2;

    /**
     * Paging state, updated only when a response parses. totalPages starts at 2, so a load-more
     * for page 2 passes the check in loadPage even before any response has set it.
     */
    private int currentPage = 1;
    private int totalPages = 2;

    private EmoticonPackageBean packageBean;
    private SimpleTitleBar titleBar;

    @Override
    public void initListeners() {
        // Each forwarding method returns false when the host fragment has no callback.
        resourceAdapter.setCallBack(new ICallBack() {
            @Override
            public boolean onCheckBoxClick(CompoundButton checkBox, CommentMediaItem commentMediaItem, boolean isCheck) {
                return getCallBack() != null && getCallBack().onCheckBoxClick(checkBox, commentMediaItem, isCheck);
            }

            @Override
            public boolean onClick(View focusView, CommentMediaItem item) {
                // A tap acts as a check box toggle: it passes item.getIndex() == 1 as the checked
                // flag with no check box view, then redraws the item's check box whatever the host
                // returned.
                boolean handle = this.onCheckBoxClick(null, item, item.getIndex() == 1);
                resourceAdapter.refreshCheckBox(item);
                return handle;
            }

            @Override
            public boolean onDoubleClick(View focusView, CommentMediaItem commentMediaItem) {
                return getCallBack() != null && getCallBack().onDoubleClick(focusView, commentMediaItem);
            }

            @Override
            public boolean onLongPressed(View focusView, CommentMediaItem commentMediaItem) {
                return getCallBack() != null && getCallBack().onLongPressed(focusView, commentMediaItem);
            }

            @Override
            public boolean onLongPressedCancel(View focusView, CommentMediaItem commentMediaItem) {
                return getCallBack() != null && getCallBack().onLongPressedCancel(focusView, commentMediaItem);
            }
        });

        resourceAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the next page; loadPage itself ends loading once the page passes
                // totalPages.
                loadPage(packageBean, LoadType.PULL_UP, currentPage + 1);
            }
        }, recyclerView);

        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popFragment();
            }
        });
    }

    @Override
    public void initData() {
        Bundle args = getArguments();
        // Without arguments or a package bean, the default empty view is shown and no request is
        // made.
        if (null == args) {
            LogUtil.warn("comments", "arguments is null");
            resourceAdapter.setEmptyView(defaultEmptyView());
            return;
        }
        packageBean = (EmoticonPackageBean) args.getSerializable("extra_emoticon_package_bean");
        String iconUrl = args.getString("extra_title_icon_url");
        if (null == packageBean) {
            LogUtil.warn("comments", "emoticon bean is null");
            resourceAdapter.setEmptyView(defaultEmptyView());
            return;
        } else {
            // Only an http or https icon URL replaces the title text with an icon; the text is
            // still set below, though hidden in that case.
            if(URLUtil.isNetworkUrl(iconUrl)) {
                titleBar.setTitleBarTextVisibility(View.GONE);
                titleBar.setTitleBarIconVisibility(View.VISIBLE);
                titleBar.setTitleBarIcon(Uri.parse(iconUrl));
            }
            titleBar.setTitleBarText(packageBean.mName);
        }
        loadPage(packageBean, LoadType.FIRST_IN, 1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when a subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEventMainThread(EmoticonUpdateEvent Event) {
        // An event can arrive before onCreateContentView has created the adapter.
        if (null == resourceAdapter) {
            return;
        }

        resourceAdapter.refreshCheckBox(Event.item);
    }

    @Override
    public View[] getScrollableViews() {
        return new View[]{recyclerView};
    }

    @Override
    public View onCreateContentView(LayoutInflater layoutInflater) {
        rootView = layoutInflater.inflate(R.layout.emoticon_pkg_detail_fragment, null, false);

        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        progressBar = (ProgressBar) findView(R.id.loading_pb);
        titleBar = (SimpleTitleBar) findView(R.id.titlebar);

        // initListeners and initData both use resourceAdapter, so they depend on this method
        // having run first.
        resourceAdapter = new ResourceAdapter(this, recyclerView, new ArrayList<CommentMediaItem>());
        emptyView2 = new BiEmptyView(getContext());

        // Four columns per row, laid out vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(resourceAdapter);
        return rootView;
    }

    public static EmoticonPkgDetailFragment newInstance(EmoticonPackageBean bean, String tabId) {
        EmoticonPkgDetailFragment fragment = new EmoticonPkgDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_emoticon_package_bean", bean);
        // The tab id uses the same "key_tab_id" key that EmojiFragment.newInstance uses.
        args.putSerializable("key_tab_id", tabId);
        fragment.setArguments(args);

        return fragment;
    }

    public static EmoticonPkgDetailFragment newInstanceWithIcon(EmoticonPackageBean bean, String tabId, String iconUrl) {
        EmoticonPkgDetailFragment fragment = new EmoticonPkgDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_emoticon_package_bean", bean);
        args.putSerializable("key_tab_id", tabId);
        // The icon URL is only read in initData; without it, as from newInstance, the title shows
        // the package name as text.
        args.putSerializable("extra_title_icon_url", iconUrl);
        fragment.setArguments(args);

        return fragment;
    }

    // ============== private method=================

    private void loadPage(EmoticonPackageBean emoticonPackageBean, LoadType loadType, int page) {
        // A null package makes any load, including load-more and retry, a no-op.
        if (null == emoticonPackageBean) {
            return;
        }

        if (loadType == LoadType.FIRST_IN) {
            showProgress();
        } else if (loadType == LoadType.PULL_UP) {
            // Example: with currentPage 3 and totalPages 3, a load-more asks for page 4, which is
            // more than 3, so loading ends with no request.
            if (page > totalPages) {
                resourceAdapter.loadMoreEnd();
                return;
            }
        }

        // The DIY package ignores page and loadType. Every call replaces the whole list with the
        // hot images and ends load-more, so it never pages.
        if ("DIY".equals(emoticonPackageBean.mId)) {
            FloatWinDataHelper.loadHotImgs(new Method.Func1<List<DouTuHotImg>, Void>() {
                @Override
                public Void invoke(List<DouTuHotImg> hotImgList) {
                    hideProgress();

                    resourceAdapter.loadMoreEnd();

                    resourceAdapter.getData().clear();
                    resourceAdapter.notifyDataSetChanged();
                    if (null != hotImgList && hotImgList.size() > 0) {
                        resourceAdapter.addData(CommentBeanConverter.fromDoutuImages(hotImgList, emoticonPackageBean, true, getTabId()));
                    } else {
                        // 空的
                        resourceAdapter.setEmptyView(defaultEmptyView());
                    }
                    return null;
                }
            });
            return;
        }

        // Same mapping as EmojiFragment: FIRST_IN uses CACHE_NET, CACHE_PRIORITY uses ONLY_CACHE,
        // and PULL_UP or PULL_DOWN use ONLY_NET.
        CachePolicy cachePolicy = loadType == LoadType.FIRST_IN ? CachePolicy.CACHE_NET :
                (loadType == LoadType.CACHE_PRIORITY ? CachePolicy.ONLY_CACHE : CachePolicy.ONLY_NET);

        ProtoRequest2 protoRequest;
        // The request type, and later the response class that is read, both depend on mPkgType;
        // the response branches below must match this choice.
        if (emoticonPackageBean.mPkgType == FloatWinEmoticonPkgBean.PKG_TYPE_EMOJI) {
            protoRequest = new EmojiDetailListRequest(emoticonPackageBean.mId, page);
        } else {
            protoRequest = new KbEmoticonDetailProto(emoticonPackageBean.mId, emoticonPackageBean.mType, page);
        }

        request(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if (!canUpdateUi()) {
                    return;
                }
                int resultCode = response.resultCode;
                DataFrom df = response.dataFrom;
                // Both response types are converted into this one list, so a single conversion
                // feeds the adapter.
                List<DouTuHotImg> dataList = new ArrayList<>();
                if (df == DataFrom.Cache) {
                    // 从缓存中加载成功
                    boolean isLoadOk = false;

                    if (emoticonPackageBean.mPkgType == FloatWinEmoticonPkgBean.PKG_TYPE_EMOJI) {
                        GetEmojiDetailListRsp data = response.getResponse(EmojiDetailListRequest.class);
                        // A cached emoji response counts only with a non-null list, while a cached
                        // response of the other type counts even when its list is null.
                        if (null != data && null != data.list) {
                            isLoadOk = true;
                            currentPage = page;
                            totalPages = data.totalPageCount;

                            dataList.addAll(GetEmojiDetailListRsp.convert(data.list));
                        }
                    } else {
                        GetKbRecommendEmoticonDetailRsp data = response.getResponse(KbEmoticonDetailProto.class);
                        if (null != data) {
                            isLoadOk = true;

                            currentPage = page;
                            totalPages = data.totalPageCount;

                            if (null != data.list) {
                                dataList.addAll(KbRecommendEmoticon.convert(data.list));
                            }
                        }
                    }

                    if (isLoadOk) {
                        hideProgress();
                        // A cached page replaces everything shown rather than appending.
                        resourceAdapter.getData().clear();
                        resourceAdapter.notifyDataSetChanged();
                        resourceAdapter.addData(CommentBeanConverter.fromDoutuImages(dataList, emoticonPackageBean, true, getTabId()));
                    } else {
                        // 缓存优先模式一次都没加载上或者为空，则尝试从网络加载
                        if (loadType == LoadType.CACHE_PRIORITY) {
                            // When cache-only loading gets nothing usable, page 1 is reloaded as
                            // PULL_DOWN, which maps to ONLY_NET.
                            loadPage(emoticonPackageBean, LoadType.PULL_DOWN, 1);
                        }
                    }
                } else if (df == DataFrom.Net) {
                    resourceAdapter.loadMoreComplete();
                    hideProgress();
                    boolean isLoadOk = false;

                    // Paging state changes only for a SUCCESS code with a parsed body; a failure
                    // leaves currentPage where it was, so load-more asks for the same page again.
                    if (resultCode == ResponseCode2.SUCCESS) {
                        if (emoticonPackageBean.mPkgType == FloatWinEmoticonPkgBean.PKG_TYPE_EMOJI) {
                            GetEmojiDetailListRsp data = response.getResponse(EmojiDetailListRequest.class);
                            if (null != data) {
                                isLoadOk = true;
                                currentPage = page;
                                totalPages = data.totalPageCount;

                                if (null != data.list) {
                                    dataList.addAll(GetEmojiDetailListRsp.convert(data.list));
                                }
                            }
                        } else {
                            GetKbRecommendEmoticonDetailRsp data = response.getResponse(KbEmoticonDetailProto.class);
                            if (null != data) {
                                isLoadOk = true;
                                currentPage = page;
                                totalPages = data.totalPageCount;

                                if (null != data.list) {
                                    dataList.addAll(KbRecommendEmoticon.convert(data.list));
                                }
                            }
                        }
                    }

                    if (isLoadOk) {
                        // FIRST_IN replaces the list while other types append. For example, 20
                        // images from page 1 plus 20 from page 2 make 40 rows.
                        if (loadType == LoadType.FIRST_IN) {
                            resourceAdapter.getData().clear();
                            resourceAdapter.notifyDataSetChanged();
                        }
                        resourceAdapter.addData(CommentBeanConverter.fromDoutuImages(dataList, emoticonPackageBean, true, getTabId()));

                        // A successful load that still leaves the list empty shows the default
                        // empty view.
                        if (resourceAdapter.getData().size() <= 0) {
                            resourceAdapter.setEmptyView(defaultEmptyView());
                        }
                    } else {
                        // The error view appears only when nothing is listed. Its retry requests
                        // page 1 as PULL_UP, which maps to ONLY_NET.
                        if (resourceAdapter.getData().size() <= 0) {
                            resourceAdapter.setEmptyView(createErrorView(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    errorLayout.setVisibility(View.GONE);
                                    loadPage(packageBean, LoadType.PULL_UP, 1);
                                }
                            }));
                        }
                    }
                }

                // This runs after every non-DIY response, cache or network, successful or not. For
                // example, currentPage 2 of 5 keeps load-more open, and 5 of 5 ends it.
                if (currentPage >= totalPages) {
                    resourceAdapter.loadMoreEnd();
                } else {
                    resourceAdapter.loadMoreComplete();
                }

                // A network response that leaves items in the list ends by setting emptyView2; an
                // empty list keeps the empty or error view set above.
                if (df == DataFrom.Net && resourceAdapter.getData().size() > 0) {
                    resourceAdapter.setEmptyView(emptyView2);
                }
            }
        }, cachePolicy, protoRequest);
    }

}
