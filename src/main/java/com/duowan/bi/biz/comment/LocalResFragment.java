/*
 * Shows the device's recent local images and videos in a four-column staggered grid and lets the
 * user pick more through an external resource selector. Loading waits for storage permission:
 * loadLocalResources queries media on a worker thread, then posts initAdapter to the main thread,
 * which builds the adapter and forwards its events to the host callback from getCallBack. Items
 * picked in the selector come back through onActivityResult and are reported to the host one at a
 * time as checked. EmoticonUpdateEvent keeps the grid's check boxes in step with selection changes
 * made elsewhere, and the EventBus registration lasts from onCreate to onDestroy.
 */
package com.duowan.bi.biz.comment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.adapter.AdapterCallback;
import com.duowan.bi.biz.comment.adapter.ResourceAdapter;
import com.duowan.bi.biz.comment.bean.CommentMediaItem;
import com.duowan.bi.biz.comment.listener.ICallBack;
import com.duowan.bi.biz.comment.utils.CommentBeanConverter;
import com.duowan.bi.biz.comment.utils.LocalMediaQuery;
import com.duowan.bi.common.ImageViewerActivity;
import com.duowan.bi.common.bean.ImageBean;
import com.duowan.bi.ebevent.EmoticonUpdateEvent;
import com.dralavo.davinci.ImageSelectorLoader;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.view.BiEmptyView;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.VideoCoverDraweeView;
import com.facebook.common.util.UriUtil;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.filter.TotalFileLengthSelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LocalResFragment extends ResBaseFragment {

    /**
     * Size limit in bytes: 10 * 1024 * 1024 = 10485760. The selector uses it as a total-length
     * filter, and the grid uses it to grey out the covers of local files at or above it.
     */
    static int MAX_FILE_LENGTH = 10 * 1024 * 1024; //10mb

    /**
     * Set while a background query runs, so repeated calls start only one thread. The worker
     * clears it before posting back to the main thread.
     */
    boolean isLoading = false;

    protected ViewGroup container; // 整个容器 (包含 recyclerview,addImageView)

    protected RecyclerView recyclerView;
    protected ResourceAdapter adapter;
    protected ImageView addImageView; // 添加按钮
    protected View footerView;

    /**
     * Result of the last query. The worker thread writes it, and initAdapter reads it on the main
     * thread after the post.
     */
    protected List<CommentMediaItem> localResList;

    /**
     * Passes the tab id through the arguments bundle under "key_tab_id".
     */
    public static LocalResFragment newInstance(String tabId) {
        LocalResFragment fragment = new LocalResFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_tab_id", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        container = (ViewGroup) inflater.inflate(R.layout.local_res_fragment, null, false);
        recyclerView = (RecyclerView) container.findViewById(R.id.recycler_view);
        addImageView = container.findViewById(R.id.imageview);
        // The footer is inflated now but attached only in initAdapter, so it appears only once the
        // first load has finished.
        footerView = inflater.inflate(R.layout.local_res_fragment_footer, null, false);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        return container;
    }

    @Override
    public void initListener() {
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImageSelector();
            }
        });
        footerView.findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImageSelector();
            }
        });
    }

    @Override
    public void initData() {
        // Request code 10087 must match the check in onRequestPermissionsResult. If permission is
        // already held, loading starts at once; otherwise it is retried there after the user
        // grants it.
        if (PermissionUtils.requestStoragePermissionForFragment(this, 10087)) {
            loadLocalResources();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only this request code is handled; results with any other code are ignored.
            case 3889:
                ArrayList<LocalResource> resources = ResourceSelectorAPI.parseResult(resultCode, data);
                // A null or empty result (nothing chosen) changes nothing.
                if (resources != null && resources.size() > 0) {
                    List<CommentMediaItem> items = CommentBeanConverter.fromLocalResources(resources, getTabId());
                    ICallBack callBack = getCallBack();
                    if (callBack != null) {
                        for (int i = 0; i < items.size(); i++) {
                            // Each converted item is reported as checked, with a null button
                            // because no grid view was touched. If there is no host callback, the
                            // picks are dropped, but the grid is still redrawn.
                            callBack.onCheckBoxClick(null, items.get(i), true);
                        }
                    }
                    if (adapter != null) {
                        // Redraws the grid so the check boxes show the new selection.
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids registering twice, which EventBus rejects with an exception.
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

    /**
     * With the default thread mode, this runs on the thread that posted the event.
     */
    @Subscribe
    public void onEventMainThread(EmoticonUpdateEvent event) {
        // Events that arrive before the first load has built the adapter are dropped.
        if (adapter == null) {
            return;
        }
        adapter.refreshCheckBox(event.items);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 10087) {
            // Checks the permission state directly instead of grantResults. When it is granted,
            // initData checks again and loads. When it is denied, no adapter is ever built.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.i("LocalResFragment", "PERMISSION_GRANTED WRITE_EXTERNAL_STORAGE");
                initData();
            }
        }
    }

    @Override
    public View[] getScrollableViews() {
        return new View[]{recyclerView};
    }

    /**
     * synchronized together with isLoading means only one query thread runs at a time; the query
     * asks for 20 recent items.
     */
    public synchronized void loadLocalResources() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                localResList = LocalMediaQuery.queryRecentMedia(getContext(), 20, false, getTabId());
                isLoading = false;
                // Posts to the main looper because the RecyclerView and adapter may only be
                // touched on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initAdapter();
                    }
                });
            }
        }).start();
    }

    /**
     * Each call builds a new adapter that replaces the previous one. It does nothing if
     * canUpdateUi reports that the fragment can no longer update its views.
     */
    public void initAdapter() {
        if (!canUpdateUi()) {
            return;
        }
        adapter = new ResourceAdapter(this, recyclerView, localResList);
        adapter.setEmptyView(new BiEmptyView(getContext()));
        adapter.setCallBack(new ICallBack() {
            @Override
            public boolean onCheckBoxClick(CompoundButton buttonView, CommentMediaItem item, boolean isChecked) {
                // Forwards to the host and yields false when there is no host.
                return getCallBack() != null && getCallBack().onCheckBoxClick(buttonView, item, isChecked);
            }

            @Override
            public boolean onClick(View view, CommentMediaItem item) {
                // Opens the viewer on every item in the adapter, starting at the tapped one.
                // indexOf gives -1 if the item is not in the list. The tap always counts as
                // handled.
                List<CommentMediaItem> resList = adapter.getData();
                if (resList.size() > 0) {
                    int index = resList.indexOf(item);
                    ArrayList<ImageBean> images = CommentBeanConverter.toImageBeans(resList);
                    ImageViewerActivity.LaunchOption option = new ImageViewerActivity.LaunchOption();
                    option.showBottomOperateBtn = false;
                    ImageViewerActivity.launch(view.getContext(), images, index, 0, option);
                }
                return true;
            }

            @Override
            public boolean onDoubleClick(View view, CommentMediaItem item) {
                return getCallBack() != null && getCallBack().onDoubleClick(view, item);
            }

            @Override
            public boolean onLongPressed(View view, CommentMediaItem item) {
                return getCallBack() != null && getCallBack().onLongPressed(view, item);
            }

            @Override
            public boolean onLongPressedCancel(View view, CommentMediaItem item) {
                return getCallBack() != null && getCallBack().onLongPressedCancel(view, item);
            }
        });
        adapter.setAdapterCallback(new AdapterCallback() {
            @Override
            public void onPreConvert(BaseViewHolder holder, CommentMediaItem item) {

            }

            @Override
            public void onConvertEnd(BaseViewHolder holder, CommentMediaItem item) {
                VideoCoverDraweeView videoCoverDraweeView = holder.getView(R.id.video_cover_draweeview);
                // Only views that have a video cover and items with a local file URI are checked.
                if (videoCoverDraweeView != null && UriUtil.isLocalFileUri(item.getLocalUri())) {
                    File file = new File(item.getLocalPath());
                    // A 12 MB file (12582912 ≥ 10485760) gets a translucent overlay, while a 5 MB
                    // file gets none. The else branch clears the overlay because view holders are
                    // recycled between items.
                    if (file.exists() && file.isFile() && file.length() >= MAX_FILE_LENGTH) {
                        // Alpha 0xb3 is 179/255, so the overlay is white at about 70% opacity.
                        ColorDrawable overlay = new ColorDrawable(0xb3ffffff);
                        videoCoverDraweeView.getHierarchy().setOverlayImage(overlay);
                    } else {
                        videoCoverDraweeView.getHierarchy().setOverlayImage(null);
                    }
                }
            }
        });
        adapter.setFooterView(footerView);
        recyclerView.setAdapter(adapter);
    }

    public void openImageSelector() {
        // Opening the selector from a fragment that is detached or destroyed is skipped.
        if (getActivity() == null || isDestroyed()) {
            return;
        }

        // Remaining free slots, plus the current selection converted so that the selector shows it
        // preselected.
        int maxSelectedCount = getSelectableCount();
        ArrayList<LocalResource> oldSelectedResources = CommentBeanConverter.toLocalResources(getSelectedResources());
        int oldSelectedCount = oldSelectedResources == null ? 0 : oldSelectedResources.size();

        // Blocked only when no slots are left and nothing is selected yet. For example, 0 free
        // slots and 3 selected opens the selector with maxSelectCount 3, so the user can swap
        // picks.
        if (maxSelectedCount <= 0 && oldSelectedCount <= 0) {
            ToastUtil.showToast("已达到上限，请先取消一部分图片（或视频）");
            return;
        }
        ResourceSelectorAPI.with(this)
                .loader(ImageSelectorLoader.class)
                .sourceType(3)
                .multiSelect(true)
                .maxSelectCount(maxSelectedCount + oldSelectedCount)
                .selectedResources(oldSelectedResources)
                .filters(new SelectableFilter[]{new TotalFileLengthSelectableFilter(MAX_FILE_LENGTH)})
                .start();
    }

}
