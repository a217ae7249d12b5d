/*
 * Shows one category of images in a two-column staggered grid, driven by a MaterialLibPresenter.
 * The presenter fetches pages for a first load, for pull-to-refresh and for load-more, and pushes
 * results back through the MaterialLibView methods. A tag header can switch the presenter's
 * category. Tapping an item either opens a preview or, in any other mode, downloads the image and
 * returns it as a picked image to the host activity. initListener builds the adapter and reads the
 * arguments, so it must run after initView and before initData.
 */
package com.duowan.bi.materiallibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.bi.baseui.utils.ToastHelper;
import com.yy.commonutil.util.AppCacheFileUtil;
import com.bi.basesdk.util.ClickUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.BaseMvpFragmentWrapper;
import com.duowan.bi.R;
import com.duowan.bi.entity.MorePreviewData;
import com.duowan.bi.materiallibrary.bean.TuKuDetail;
import com.duowan.bi.materiallibrary.view.FlowLayoutHeader;
import com.duowan.bi.view.GridItemDecoration;
import com.duowan.bi.view.MultiStatusView;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.duowan.bi.view.DensityUtil2;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.network.LoadType;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 素材库素材列表页面
 */
public class MaterialLibListFragment
        extends BaseMvpFragmentWrapper<MaterialLibPresenter, MaterialLibView>
        implements
        MaterialLibView, View.OnClickListener,
        MaterialLibRvAdapter.IItemClickLoadMoreData,
        FlowLayoutHeader.FlowLayoutHeaderItemClickListener {
    public String imageProgress;//区别图片保存与图片裁剪的标示
    public String cate;
    public String selectedTag;
    public int selectedTagPosition;
    private MaterialLibRvAdapter materialAdapter;
    private MultiStatusView multiStatusView;
    private MaterialLibPresenter presenter;
    private PtrClassicFrameLayout ptrFrameLayout;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private LottieAnimationView progressAnimation;
    private FlowLayoutHeader flowLayoutHeader;

    /**
     * Setting all durations to zero and turning off change animations stops items flashing when
     * whole pages are swapped. The cast assumes the default animator type, which is a
     * SimpleItemAnimator.
     */
    private void disableItemAnimator() {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void addData(List<TuKuDetail> unitDataList) {
        materialAdapter.addData(unitDataList);
    }

    @Override
    public void initListener() {
        // These keys are the ones newInstance writes.
        imageProgress = getArguments().getString("ext_image_progress");
        getArguments().getLong("ext_push_id", 0);
        cate = getArguments().getString("ext_cate");
        // initData and most view callbacks use this adapter, so they depend on this call having
        // run.
        materialAdapter = new MaterialLibRvAdapter(getActivity(), imageProgress);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                hideLoadingView();
                // A refresh always starts again from page 1, whatever page load-more had reached.
                presenter.setNextPage(1);
                presenter.requestPage(LoadType.PULL_DOWN, presenter.getNextPage(), presenter.getCategory());
            }
        });
        materialAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                hideLoadingView();
                // Requests whatever page the presenter has stored as next.
                presenter.requestPage(LoadType.PULL_UP, presenter.getNextPage(), presenter.getCategory());
            }
        }, recyclerView);
        multiStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2: error, 0: empty
                if (multiStatusView.getStatus() == 2
                        || multiStatusView.getStatus() == 0) {
                    // Retry restarts from page 1 of the current category and selects the saved tag
                    // again, so the header matches the data.
                    presenter.requestPage(LoadType.FIRST_IN, 1, presenter.getCategory());
                    if (flowLayoutHeader != null) {
                        flowLayoutHeader.setSelectedTagPosition(selectedTagPosition);
                    }
                }
            }
        });
        disableItemAnimator();
    }

    @Override
    public List<TuKuDetail> getDataList() {
        return materialAdapter.getData();
    }

    @Override
    public MorePreviewData getMorePreviewData() {
        return presenter.toPreviewData();
    }

    @Override
    public void initView() {
        ptrFrameLayout = (PtrClassicFrameLayout) findView(R.id.ptr_frame_layout);
        recyclerView = (RecyclerView) findView(R.id.blv_content);
        progressAnimation = (LottieAnimationView) findView(R.id.download_progress);
        multiStatusView = new MultiStatusView(getContext());
    }

    @Override
    public void hideProgress() {
        progressAnimation.setVisibility(View.GONE);
        progressAnimation.pauseAnimation();
    }

    @Override
    public void initData() {
        presenter = getPresenter();
        presenter.setCategory(cate);
        // 5 dp spacing between grid cells.
        recyclerView.addItemDecoration(new GridItemDecoration(DensityUtil2.dip2px(5.0f), 0));

        staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(staggeredLayoutManager);
        // The status view only appears when the adapter has no data, so its retry click works on
        // an empty list.
        materialAdapter.setEmptyView(multiStatusView);
        materialAdapter.setLoadMoreListener(this);
        materialAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Repeated taps in quick succession are ignored, so one image is not downloaded or
                // previewed twice.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Drops taps whose position falls outside the adapter's range.
                if (position < 0 || materialAdapter.hasNoData() || position >= materialAdapter.getItemCount()) {
                    return;
                }
                TuKuDetail detail = materialAdapter.getItem(position);
                if (detail == null) {
                    return;
                }
                // "ext_image_save" mode opens a preview. Any other value, including null,
                // downloads the image to hand back to the caller.
                if ("ext_image_save".equals(imageProgress)) {
                    materialAdapter.openPreview(position);
                } else {
                    downloadImage(detail);
                }
            }
        });
        recyclerView.setAdapter(materialAdapter);
        // First load fetches page 1 of the category from the arguments.
        presenter.requestPage(LoadType.FIRST_IN, 1, cate);
    }

    @Override
    public void loadMoreComplete() {
        materialAdapter.loadMoreComplete();
    }

    @Override
    public void loadMoreEnd(boolean gone) {
        materialAdapter.loadMoreEnd(gone);
    }

    @Override
    public void loadMoreFail() {
        materialAdapter.loadMoreFail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }

        // Request 0 returns from preview in save mode with the list and paging state the preview
        // ended on. The list is replaced, "currpage" becomes the next page to load and "index" is
        // scrolled to; both default to 0 if missing.
        if (requestCode == 0) {
            String imageProgress = data.getStringExtra("ext_image_progress");
            if ("ext_image_save".equals(imageProgress)) {
                materialAdapter.setNewData((ArrayList<TuKuDetail>) data.getSerializableExtra("unitdatalist"));
                int index = data.getIntExtra("currpage", 0);
                int pos = data.getIntExtra("index", 0);
                presenter.setNextPage(index);
                recyclerView.scrollToPosition(pos);
            }
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onFlowLayoutItemClick(int position, String tagName) {
        // A null tag, or tapping the tag already selected, does nothing, so the same category is
        // not loaded again.
        if (tagName == null || tagName.equals(selectedTag)) {
            return;
        }
        selectedTag = tagName;
        selectedTagPosition = position;
        presenter.setCategory(tagName);
        // Switching tags reloads from page 1 under the new category.
        presenter.requestPage(LoadType.FIRST_IN, 1, tagName);
    }

    @Override
    public void refreshComplete() {
        ptrFrameLayout.refreshComplete();
        // Status 0 is the empty state, which is only visible if the refresh left the list empty.
        multiStatusView.setStatus(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.material_lib_list_fragment;
    }

    @Override
    public void setEnableLoadMore(boolean enable) {
    }

    @Override
    public void setFlowLayoutHeaderData(List<String> data) {
        // Skipped if the fragment is detached or initListener has not yet built the adapter.
        if (getContext() == null || materialAdapter == null) {
            return;
        }

        if (flowLayoutHeader == null) {
            flowLayoutHeader = new FlowLayoutHeader(getContext());
        }

        // The header is added once; later calls only replace its tags and listener.
        if (materialAdapter.getHeaderLayoutCount() == 0) {
            materialAdapter.addHeaderView(flowLayoutHeader);
        }

        flowLayoutHeader.setTags(data);
        flowLayoutHeader.setHeaderItemClickListener(this);
    }

    @Override
    public void setMultiStatus(int status) {
        if (multiStatusView != null) {
            //多状态视图状态改变
            multiStatusView.setStatus(status);
        }
    }

    @Override
    public void setNewData(List<TuKuDetail> tuKuDetails) {
        //滚动到此分类的最顶端
        recyclerView.scrollToPosition(0);
        materialAdapter.setNewData(tuKuDetails);
    }

    @Override
    public void showEmptyView(boolean isRefresh) {
        // Empty and error states share the retry text, and a click on either retries through the
        // listener set in initListener.
        multiStatusView.setStatus(0);
        multiStatusView.setEmptyText(getString(R.string.cui_msv_load_failed_and_retry));
        refreshStatusView();
    }

    @Override
    public void showErrorToast(String msg) {
        ToastHelper.showMessage(msg);
    }

    @Override
    public void showErrorView(boolean isRefresh) {
        multiStatusView.setStatus(2);
        multiStatusView.setErrorText(getString(R.string.cui_msv_load_failed_and_retry));
        refreshStatusView();
    }

    @Override
    public void showNetErrorView() {
        // Uses the error status (2), so a click on it also retries.
        multiStatusView.setStatus(2);
        multiStatusView.setErrorText(getString(R.string.str_null_network));
    }

    @Override
    public void showProgress() {
        progressAnimation.setVisibility(View.VISIBLE);
        progressAnimation.playAnimation();
    }

    private void refreshStatusView() {
    }

    @Override
    public TuKuDetail getData(int position) {
        return materialAdapter.getItem(position);
    }

    /**
     * Builds a page with its arguments; initListener reads them back under the same keys.
     */
    public static MaterialLibListFragment newInstance(String tag, String imageProgress, long pushId) {
        MaterialLibListFragment fragment = new MaterialLibListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ext_cate", tag);
        bundle.putString("ext_image_progress", imageProgress);
        bundle.putLong("ext_push_id", pushId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 下载当前图片，作为表单选择图片返回给表单
     */
    private void downloadImage(final TuKuDetail detail) {
        File tempDir = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.TEMP);
        // If there is no temp cache directory, the method returns with no progress and no message.
        if (tempDir == null || !tempDir.exists()) {
            return;
        }
        // The name comes from the item's type and id, so the same item always maps to the same
        // file. For example, type 1 and sId 42 give "1_42.jpg".
        final String filePath = tempDir.getAbsolutePath() + File.separator + detail.type + "_" + detail.sId + ".jpg";
        FileLoader.INSTANCE.downloadFile(filePath, detail.img_original, true, true,
                new IDownloadListener() {
            @Override
            public void onLoadingStarted(String uri) {
                tv.athena.klog.api.KLog.info("MaterialLibListFragment", "onLoadingStarted uri");
                showProgress();
            }

            @Override
            public void onLoadingProgressUpdate(String uri, int progressPercent) {
                //进度
            }

            @Override
            public void onLoadingFailed(String uri, String error) {
                tv.athena.klog.api.KLog.info("MaterialLibListFragment", "onLoadingFailed uri");
                hideProgress();
                ToastHelper.showMessageRes(R.string.str_download_fail);
            }

            @Override
            public void onLoadingComplete(String uri, String loadedPath) {
                tv.athena.klog.api.KLog.info("MaterialLibListFragment", "onLoadingComplete uri");
                // This finishes the host activity, so the later hideProgress only clears the
                // animation on the way out.
                finishWithResult(filePath);
                hideProgress();
            }
        });
    }

    /**
     * Returns without a result if the path is empty, the fragment is detached or the file is
     * missing. Otherwise the host gets RESULT_OK with a one-item list holding the image as a
     * LocalResource, the same path as the crop path, and "ext_image_crop" as the mode, and then
     * closes.
     */
    public void finishWithResult(String resultFilePath) {
        if (TextUtils.isEmpty(resultFilePath)) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        File resultFile = new File(resultFilePath);
        if (!resultFile.exists()) {
            return;
        }
        ArrayList<LocalResource> results = new ArrayList<>();
        LocalResource resource = new LocalResource();
        resource.type = LocalResource.TYPE_IMAGE;
        resource.path = resultFilePath;
        results.add(resource);
        Intent intent = new Intent();
        intent.putExtra("select_result", results);
        intent.putExtra("ext_material_lib_crop_path", resultFilePath);
        intent.putExtra("ext_image_progress", "ext_image_crop");
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
