/*
 * Shows the logged-in user's emoticon packages in a reorderable list with pull-to-refresh,
 * switching to a login prompt or a network-error view when needed. onResume and a UserProfileEvent
 * each set userId from the profile and call loadData. Its callback may get cached or network
 * answers, and it fills the adapter and picks the visible view. Dragging an item to a new place
 * sets edit mode. The adapter's manage mode governs the title bar, back handling and whether
 * refresh may start, and the right-hand title text commits adapter changes and posts a
 * CollectChangedEvent.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.doutu.view.UserEmoticonPkgListNetErrorLayout;
import com.duowan.bi.doutu.view.UserEmoticonPkgListUnloginLayout;
import com.duowan.bi.ebevent.CollectChangedEvent;
import com.duowan.bi.ebevent.EmoticonCollectEvent;
import com.duowan.bi.ebevent.EmoticonDetailEvent;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.entity.EmoticonDetailBean;
import com.duowan.bi.entity.GetEmoticonDataRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.EmoticonListRequest;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.BiContentErrorRefreshView;
import com.duowan.bi.view.draglistview.DragListView;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Function: 我的表情包列表
 */
public class EmoticonPkgListActivity extends BaseActivity implements View.OnClickListener {
    private DragListView dragListView;
    private BiPtrFrameLayout refreshLayout;
    private EmoticonPkgListAdapter adapter;
    private boolean editMode = false;
    private long userId;
    private boolean fromFw = false;
    private UserEmoticonPkgListUnloginLayout unloginLayout;
    private UserEmoticonPkgListNetErrorLayout netErrorLayout;
    private BiContentErrorRefreshView refreshView;

    /**
     * initViews calls this after setting the drag listener, and every later use of adapter relies
     * on it having run.
     */
    private void setupDragList() {
        dragListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EmoticonPkgListAdapter(this);
        dragListView.setAdapter(adapter, true);
        dragListView.setCanDragHorizontally(false);
        dragListView.setCustomDragItem(null);
    }

    /**
     * After each of these three helpers exactly one of the list, the login prompt and the error
     * view is visible.
     */
    private void showList() {
        dragListView.setVisibility(View.VISIBLE);
        unloginLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.GONE);
    }

    private void showErrorView() {
        dragListView.setVisibility(View.GONE);
        unloginLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.VISIBLE);
    }

    private void showUnloginView() {
        dragListView.setVisibility(View.GONE);
        unloginLayout.setVisibility(View.VISIBLE);
        netErrorLayout.setVisibility(View.GONE);
    }


    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public void bindListeners() {
        refreshView.setOnClickListener(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh starts only when the list is shown with children, the adapter is not in
                // manage mode, and the first item sits fully visible at the very top. The
                // child-count test comes first, so getChildAt(0) is never reached on an empty
                // list.
                return dragListView.getChildCount() != 0 &&
                        dragListView.getVisibility() != View.GONE &&
                        !adapter.isManageMode() &&
                        dragListView.getItemLayoutManager()
                                .findFirstCompletelyVisibleItemPosition() <= 0
                        && dragListView.getChildAt(0).getTop() == 0 && !adapter.isManageMode()
                        && dragListView.getItemLayoutManager()
                        .findFirstCompletelyVisibleItemPosition() == 0
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulling reloads through the same path as the first load, loading indicator
                // included.
                loadData(false);
            }
        });
    }


    @Override
    public boolean initViews() {
        setContentView(R.layout.emoticon_pkg_list_activity_layout);
        unloginLayout = (UserEmoticonPkgListUnloginLayout) findViewById(R.id.unlogin_layout);
        netErrorLayout = (UserEmoticonPkgListNetErrorLayout) findViewById(R.id.net_error_layout);
        refreshView = (BiContentErrorRefreshView) netErrorLayout.findViewById(R.id.refresh_view);
        refreshLayout = (BiPtrFrameLayout) findViewById(R.id.ptr_frame_layout);
        dragListView = (DragListView) findViewById(R.id.drag_list_view);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        dragListView.setDragListListener(new DragListView.DragListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Dropping an item where it started leaves edit mode untouched, while any real
                // move sets it.
                if (fromPosition != toPosition) {
                    setEditMode(true);
                }
            }
        });
        setupDragList();
        return true;
    }

    /**
     * fromFw is read back in initData and decides in onBackClicked whether leaving goes back to
     * the main screen or just finishes.
     */
    public static void launch(Context context, boolean fromFw) {
        Intent intent = new Intent(context, EmoticonPkgListActivity.class);
        intent.putExtra("ext_from_fw", fromFw);
        context.startActivity(intent);
    }


    public static void launchDefault(Context context) {
        launch(context, false);
    }

    public void updateTitleBar(boolean showManageBar) {
        if (showManageBar) {
            setBackIcon(R.drawable.return_cross_ic);
            setTitleText("管理我的表情包");
            setRightText("完成");
        } else {
            setBackIcon(R.drawable.return_ic);
            setTitleText("我的表情包");
            setRightText("");
        }
    }

    @Override
    public void onRightTextClick() {
        // Saves the adapter's pending changes first, then posts a CollectChangedEvent so
        // subscribers elsewhere learn of it.
        adapter.commitChanges();
        EventBus.getDefault().post(new CollectChangedEvent(1));
    }

    public void setEditMode(boolean mode) {
        editMode = mode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void updateTheme(boolean isChangedMode) {
        // When isChangedMode is true the right text is disabled and drawn light grey. Otherwise it
        // is clickable and near-black.
        if (isChangedMode) {
            setRightTextClickable(!isChangedMode);
            setRightTextColor(0xff999999);
        } else {
            setRightTextClickable(!isChangedMode);
            setRightTextColor(0xff262626);
        }
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, so the subscribers below only run while
        // the activity exists.
        EventBus.getDefault().register(this);
        setTitleText("我的表情包");
        setRightText("");
        fromFw = getIntent().getBooleanExtra("ext_from_fw", false);
    }


    @Override
    public void onBackPressed() {
        // Sends the system back key through onBackClicked so both back paths share the busy and
        // manage-mode checks.
        onBackClicked();
    }

    @Override
    public void onClick(View v) {
        if (v == refreshView) {
            loadData(false);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(UserProfileEvent event) {
        // Acts only once the user is logged in with a profile id, then loads the list and shows it
        // in place of the login prompt.
        if (event != null && UserModel.isLogined()) {
            if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null) {
                userId = UserModel.getUserProfile().tId.lUid;
                loadData(false);
                showList();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads, marking the adapter as not loaded until a response arrives.
        // Without a usable profile the login prompt is shown and no request is sent.
        if (UserModel.isLogined() && UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null) {
            userId = UserModel.getUserProfile().tId.lUid;
            adapter.setLoaded(false);
            loadData(false);
        } else {
            showUnloginView();
        }
    }

    public void loadData(final boolean isRefrshEd) {
        if (!isRefrshEd) {
            showLoading();
        }
        // userId must already hold the profile's id, as onResume and the profile event set it
        // before calling here.
        EmoticonListRequest _emoticonListRequest = new EmoticonListRequest(userId, 1);
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if (isDestroyed()) return;
                GetEmoticonDataRsp rsp = response.getResponse(EmoticonListRequest.class);
                // Runs for every response, cached or network, before any result check.
                dismissLoading();
                adapter.setLoaded(true);
                // Any result code at or above SUCCESS counts as success.
                if (response.resultCode >= ResponseCode2.SUCCESS) {
                    int tmpRealPosition;
                    if (rsp != null && rsp.list != null && rsp.list.size() > 0) {
                        // itemId 从 1 开始编号
                        for (tmpRealPosition = 1; tmpRealPosition <= rsp.list.size(); tmpRealPosition++) {
                            rsp.list.get(tmpRealPosition - 1).itemId = tmpRealPosition;
                        }
                        if (!isRefrshEd) {
                            adapter.setData(rsp.list);
                            showList();
                        } else {
                            adapter.refreshData(rsp.list);
                        }
                    } else if (response.dataFrom == DataFrom.Net) {
                        if (!isRefrshEd) {
                            adapter.setData(null);
                            showList();
                        } else {
                            adapter.refreshData(null);
                        }
                    }
                }

                // Only a network response ends the pull-to-refresh animation. A network error
                // shows the error view only if the adapter holds no rows, so rows already loaded
                // stay visible.
                if (response.dataFrom == DataFrom.Net) {
                    refreshLayout.refreshComplete();
                    if (response.resultCode == ResponseCode2.NETWORK_ERROR) {
                        if (adapter.getData().size() == 0) {
                            showErrorView();
                        }
                    }
                }
            }
        }, CachePolicy.CACHE_NET, _emoticonListRequest);
    }

    @Override
    protected void onBackClicked() {
        // While the adapter reports busy, back presses do nothing.
        if (adapter.isBusy()) {
            return;
        }
        if (adapter.isManageMode()) {
            // In manage mode, back leaves that mode and restores the normal title bar instead of
            // closing the screen.
            adapter.setManageMode(false, false);
            updateTitleBar(false);
        } else {
            if (fromFw) {
                AppContextHolder.backToMain();
            } else {
                finish();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EmoticonDetailEvent event) {
        // Only events whose from is 1 open the detail screen, and they do so 500 ms later on the
        // main handler.
        if (event.from == 1) {
            final EmoticonDetailBean bean = event.detailBean;
            TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageViewerLauncher.openEmoticonDetail(EmoticonPkgListActivity.this, bean, bean.emoticonId, true);
                }
            }, 500);
        }
    }

    @Subscribe
    public void onEventMainThread(EmoticonCollectEvent event) {
        if (event != null && event.emoticonId != null) {
            List<EmoticonBeanRsp> list = adapter.getData();
            // The scan starts at index 2, so the first two rows are never matched, and it stops at
            // the first matching emoticonId.
            for (int index = 2; index < list.size(); ++index) {
                if (event.emoticonId.equals(list.get(index).emoticonId)) {
                    // An uncollected package (isCollection 0) loses both its new flag and its new
                    // count, while a collected one loses only the flag.
                    if (list.get(index).isCollection == 0) {
                        list.get(index).isNew = 0;
                        list.get(index).newNum = 0;
                    } else {
                        list.get(index).isNew = 0;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
