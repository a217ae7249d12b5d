/*
 * Lets the user type a keyword in the grid's header and shows pages of matching images from the
 * network in a four-column staggered grid. The make button checks the keyword with
 * PoliticalCheckUtil, and only onPoliticalSuccess calls reload, which starts loadPage at page 1.
 * Scrolling to the end calls loadPage for the next page. The currentPage, totalPageCount and
 * isLoading fields are shared by both paths, and isLoading lets only one request run at a time.
 * Item events from the adapter are passed on to the ICallBack that ResBaseFragment takes from the
 * parent. A granted storage permission also calls reload.
 */
package com.duowan.bi.biz.comment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.adapter.OnKeyMakingResourceAdapter;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.biz.comment.listener.ICallBack;
import com.duowan.bi.biz.comment.utils.CommentBeanConverter;
import com.duowan.bi.biz.comment.view.OneKeyMakingHeaderView;
import com.duowan.bi.ebevent.EmoticonUpdateEvent;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.DouTuHotImgListRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.DouTuHotImgRequest;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.PoliticalCheckUtil;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.wup.CachePolicy;
import com.dralavo.commonutil.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OneKeyMakingResFragment extends ResBaseFragment implements PoliticalCheckUtil.OnPoliticalCheckListener {

    private RecyclerView recyclerView;
    private View guideView;
    private OneKeyMakingHeaderView headerView;
    private OnKeyMakingResourceAdapter adapter;

    /**
     * Page of the last accepted response, set only in loadPage's success path and reset to 1 by
     * reload.
     */
    private int currentPage = 1;
    /**
     * Starts at 100 and goes back to 100 on reload or when a response body is missing, so
     * load-more can ask for more pages until a real count arrives.
     */
    private int totalPageCount = 100;
    /**
     * Holds the last text typed and accepted by the make button, and stays null until then;
     * load-more uses the adapter's task key instead.
     */
    private String keyword = null;
    private boolean isLoading = false;

    @Override
    public void initListeners() {
        // Each handler except onClick forwards to the parent's callback and returns false when
        // there is none.
        adapter.setCallBack(new ICallBack() {
            @Override
            public boolean onCheckBoxClick(CompoundButton compoundButton, CommentMediaItem item, boolean isChecked) {
                return getCallBack() != null && getCallBack().onCheckBoxClick(compoundButton, item, isChecked);
            }

            @Override
            public boolean onLongPressed(View view, CommentMediaItem item) {
                return getCallBack() != null && getCallBack().onLongPressed(view, item);
            }

            @Override
            public boolean onLongPressedCancel(View view, CommentMediaItem item) {
                return getCallBack() != null && getCallBack().onLongPressedCancel(view, item);
            }

            @Override
            public boolean onDoubleClick(View view, CommentMediaItem item) {
                return getCallBack() != null && getCallBack().onDoubleClick(view, item);
            }

            @Override
            public boolean onClick(View view, CommentMediaItem item) {
                // A plain tap is sent as a checkbox click with no button, and isChecked is true
                // only when the item's index equals 1.
                return onCheckBoxClick(null, item, item.getIndex() == 1);
            }
        });

        headerView.setOnMakeBtnClickListener(new OneKeyMakingHeaderView.OnMakeBtnClickListener() {
            @Override
            public void onMakeBtnClick(View v, EditText etInputView) {
                // The trimmed text is stored before the check, so reload later loads exactly this
                // keyword.
                keyword = etInputView.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtil.showHint("请输入内容~");
                    return;
                }

                // Loading continues asynchronously in onPoliticalSuccess or onPoliticalFailure.
                PoliticalCheckUtil.checkPolitical(keyword,OneKeyMakingResFragment.this);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Without a network only a warning is shown, and load-more is left in its loading
                // state.
                if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
                    ToastUtil.showWarning(R.string.net_null);
                    return;
                }
                if (isLoading) {
                    return;
                }

                int nextPage = currentPage + 1;
                // For example, with currentPage 3 and totalPageCount 3, nextPage is 4, so paging
                // stops here and no request is sent.
                if (nextPage > totalPageCount) {
                    adapter.setEnableLoadMore(false);
                    // loadMoreComplete is posted so it runs after this load-more callback has
                    // returned.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.loadMoreComplete();
                        }
                    });
                    return;
                }

                // Uses the adapter's task key, which is the keyword of the last accepted result,
                // so typing new text does not change which list is paged.
                loadPage(adapter.getTaskKey(), nextPage, false);
            }
        }, recyclerView);
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        // rootView is assigned before findViewById, which looks views up in it.
        rootView = inflater.inflate(R.layout.onekeymaking_res_fragment, null, false);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        guideView = findViewById(R.id.guide_view);
        headerView = new OneKeyMakingHeaderView(getContext());
        headerView.setEditTextBackground(R.drawable.bg_ffffff_bg_e0e0e0_bd);
        adapter = new OnKeyMakingResourceAdapter(this, recyclerView, new ArrayList<CommentMediaItem>());
        // A request still running when the old view went was cancelled with it and never answers.
        isLoading = false;

        adapter.removeAllHeaderView();
        adapter.addHeaderView(headerView);
        // Keeps the header with the input box visible even while the grid shows its empty view.
        adapter.setHeaderAndEmpty(true);

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void initData() {
        // Request code 10087 matches the check in onRequestPermissionsResult.
        PermissionUtils.requestStoragePermissionForFragment(OneKeyMakingResFragment.this, 10087);
    }

    private void loadPage(final String keyword, final int page, final boolean needResetBtn) {
        // A second call while a request runs is dropped, including a reload from the make button.
        if (isLoading) {
            return;
        }

        if (needResetBtn) {
            // Only loads started from reload animate the header button, and only those reset it
            // afterwards.
            headerView.startAnimation();
        }

        isLoading = true;
        // Load-more stays off during the request so the adapter cannot start another page, and it
        // is switched on again at the end of the success path or in finishRequest.
        adapter.setEnableLoadMore(false);
        final DouTuHotImgRequest request = new DouTuHotImgRequest(keyword, page, 19);
        request(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                isLoading = false;
                // When the fragment is gone nothing is touched. When only the response is missing,
                // the paging state is left as it was and the controls are restored.
                if (!canUpdateUi() || response == null) {
                    if (canUpdateUi()) {
                        finishRequest(needResetBtn);
                    }
                    return;
                }

                // Ignore results of a keyword that is no longer shown in the header. Load-more
                // stays off, so the old keyword's pages are not asked for again and again.
                if (keyword != null && !keyword.equals(headerView.getKeyword())) {
                    if (needResetBtn) {
                        headerView.resetButton();
                    }
                    return;
                }

                DouTuHotImgListRsp rsp = response.getResponse(DouTuHotImgRequest.class);
                List<DouTuHotImg> list = rsp == null ? null : rsp.list;
                currentPage = page;
                // A missing body keeps pages available (100) instead of ending paging.
                totalPageCount = rsp == null ? 100 : rsp.totalPageCount;
                adapter.setTaskKey(keyword);
                // For example, page 2 of 5 re-enables load-more, and page 5 of 5 leaves it off.
                adapter.setEnableLoadMore(currentPage < totalPageCount);

                if (list != null) {
                    List<DouTuHotImg> filterList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // Only images whose pic_type is 1 are shown, so a page can add fewer items
                        // than it returned, or none.
                        if (list.get(i).pic_type == 1) {
                            filterList.add(list.get(i));
                        }
                    }

                    // A first-page load replaces the grid, and later pages append to it.
                    if (page <= 1) {
                        adapter.getData().clear();
                        adapter.notifyDataSetChanged();
                    }

                    adapter.addData(CommentBeanConverter.fromDoutuImagesForTask(filterList, keyword, true,getTabId()));
                } else if (page <= 1) {
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                }

                adapter.loadMoreComplete();
                if (needResetBtn) {
                    headerView.resetButton();
                }

                // On the first accepted result, the guide is swapped for an empty view with blank
                // text. INVISIBLE keeps the guide's layout space.
                if (guideView.getVisibility() == View.VISIBLE) {
                    adapter.setEmptyView(createEmptyView(""));
                    guideView.setVisibility(View.INVISIBLE);
                }

                isLoading = false;
            }
        }, CachePolicy.ONLY_NET, request);
    }

    /**
     * Restores load-more from the unchanged paging fields, ends the spinner and, for
     * reload-started loads, resets the button.
     */
    private void finishRequest(boolean needResetBtn) {
        adapter.setEnableLoadMore(currentPage < totalPageCount);
        adapter.loadMoreComplete();
        if (needResetBtn) {
            headerView.resetButton();
        }
    }

    public static OneKeyMakingResFragment newInstance(String tabId) {
        OneKeyMakingResFragment fragment = new OneKeyMakingResFragment();
        Bundle bundle = new Bundle();
        // The tab id travels in the arguments and is read back in ResBaseFragment.onCreateView.
        bundle.putString(KEY_TAB_ID,tabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View[] getScrollableViews() {
        return new View[]{recyclerView};
    }

    public void reload() {
        // Loading goes ahead only when the permission call returns true. Otherwise a later grant
        // reaches onRequestPermissionsResult, which calls reload again.
        if (PermissionUtils.requestStoragePermissionForFragment(OneKeyMakingResFragment.this, 10087)) {
            if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
                ToastUtil.showWarning(R.string.net_null);
                return;
            }
            // Paging is reset before page 1 is requested, so the next load-more asks for page 2 of
            // the new keyword.
            totalPageCount = 100;
            ViewUtil.hideSoftInput(getContext(), headerView);
            currentPage = 1;
            loadPage(keyword, 1, true);
        }
    }

    @Override
    public void onPoliticalSuccess() {
        reload();
    }

    @Override
    public void onPoliticalFailure(String message) {
        ToastUtil.showError(message);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so that running onCreate again does not register this object twice.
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
    public void onEventMainThread(EmoticonUpdateEvent event) {
        // Events can arrive before createContentView has built the adapter.
        if (adapter == null) {
            return;
        }
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 10087) {
            // Checks the permission's current state rather than grantResults, then reloads with
            // whatever keyword is stored.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                reload();
                Log.i("OneKeyMakingResFragment", "PERMISSION_GRANTED WRITE_EXTERNAL_STORAGE");
            }
        }
    }
}
