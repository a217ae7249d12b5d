/*
 * Finds users either nearby or by a typed keyword and shows them in one pull-to-refresh list. The
 * mode field selects which: initData and every search with a keyword set it to 1, and a profile
 * event reloads whichever mode is current. Each network reply goes to the adapter and then to one
 * of four show methods, which set which of the list, no-user view, error view and empty message is
 * visible, and also set pull-to-refresh and the delete-keyword button. Follow buttons get their
 * listeners from createItemClickListener. Relation-change events from the event bus update the
 * cached item so the list stays current.
 */
package com.duowan.bi.square;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.ebevent.UserRelationChangeEvent;
import com.duowan.bi.model.FollowButtonHelper;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.ModRelationCall;
import com.duowan.bi.proto.request.NearbyUserProto;
import com.duowan.bi.proto.request.SearchUserProto;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.BiContentErrorRefreshView;
import com.duowan.bi.view.BiNoUserNearbyView;
import com.duowan.bi.view.BiPermissionSettingView;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.view.titlebar.SearchEditTitleBarLayout;
import com.duowan.bi.wup.ZB.Location;
import com.duowan.bi.wup.ZB.ModRelationRsp;
import com.duowan.bi.wup.ZB.NearbyUserRsp;
import com.duowan.bi.wup.ZB.SearchUserRsp;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//附近广场主界面
public class NearbyAndSearchActivity extends BaseActivity implements View.OnClickListener,
        SearchEditTitleBarLayout.ISearchEditChangeListener {
    /**
     * Mode 0 is nearby, where the list pages and can be pulled to refresh. Mode 1 is search, where
     * pull-to-refresh is refused and the footer shows no more data.
     */
    private int mode;//附近或搜索
    private String keyword;//搜索关键字
    /**
     * loadNearby also treats -1 as past the last page and sends no request. A non-empty nearby
     * page replaces the value with the server's next id, and search resets it to 0.
     */
    private long nextBeginId = 0;//下一页开始的id, 0的时候是第一页
    private NearbyAndSearchAdapter adapter;

    private BiNoUserNearbyView noUserView;
    private BiBaseListView listView;
    private BiPtrFrameLayout ptrFrame;
    private View headerView;
    private BiContentErrorRefreshView netErrorView;
    private BiPermissionSettingView permissionView;
    private TextView emptyMsgView;
    private BiListViewFooter footer;

    //标题
    private SearchEditTitleBarLayout titleBar;
    private ImageView searchBtn;
    private EditText searchEdit;
    private View deleteKeywordBtn;

    /**
     * Builds the list header label; showList sets its height per mode. Padding is 10dp left,
     * 5dp top and 10dp bottom.
     */
    private TextView createHeaderView() {
        TextView textView = new TextView(this);
        textView.setText("附近的小伙伴");
        textView.setTextColor(0xff999999);
        textView.setTextSize(14f);
        textView.setPadding(DensityUtil.dip2px(this, 10.0), DensityUtil.dip2px(this, 5.0), 0, DensityUtil.dip2px(this, 10.0));
        return textView;
    }

    @Override
    protected int getTitleBarLayoutId() {
        return R.layout.titlebar_searchedit_layout;
    }

    /**
     * Switches the screen to the list after the adapter has new data. Search does not page here,
     * so mode 1 hides the header and marks the footer as having no more data; nearby mode shows a
     * 35dp header and leaves the footer ready. It scrolls to the top only while nextBeginId is
     * still 0 and items exist. It then hides every other state view and enables pull-to-refresh.
     */
    private void showList() {
        AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if(headerParams == null) {
            // When the header has no layout params yet, a full-width, wrap-content set is created
            // so its height can be set below.
            headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        if (mode == 1) {
            headerView.setVisibility(View.GONE);
            headerParams.height = 1;
            listView.showDataNoMore();
        } else {
            headerView.setVisibility(View.VISIBLE);
            headerParams.height = DensityUtil2.dp2px(35f);
            listView.showDataLoadComplete();
        }
        headerView.setLayoutParams(headerParams);
        adapter.notifyDataSetChanged();
        if (nextBeginId == 0 && adapter.getCount() > 0) {
            listView.setSelection(0);
        }
        noUserView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        permissionView.setVisibility(View.GONE);
        emptyMsgView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        ptrFrame.setEnabled(true);
        deleteKeywordBtn.setVisibility(View.GONE);
    }

    /**
     * Called only when a nearby request fails. It hides the list and disables pull-to-refresh, so
     * the error view is the only content.
     */
    private void showNetError() {
        noUserView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        ptrFrame.setEnabled(false);
        permissionView.setVisibility(View.GONE);
        emptyMsgView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
        deleteKeywordBtn.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        super.initData();
        // The screen opens in search mode, so pull-to-refresh stays off. This class sends no
        // request until a keyword is searched or a profile event arrives.
        mode = 1;
    }

    @Override
    public void onClick(View view) {
        // The right title text acts as the search button and searches the trimmed text. Tapping
        // the keyword field shows the cursor again, and shows the delete button only when the
        // field holds non-whitespace text.
        switch (view.getId()) {
            case R.id.bi_titlebar_right_tv:
                MobclickAgent.onEvent(this, "searchNearbyUserClick");
                String keyword = searchEdit.getText().toString().trim();
                search(keyword);
                break;
            case R.id.keyword_et:
                searchEdit.setCursorVisible(true);
                String keywordText = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(keywordText)) {
                    deleteKeywordBtn.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the title bar's text watcher and unregisters from the event bus that initViews
        // registered with, so events stop reaching a finished activity.
        titleBar.detachTextWatcher();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the soft keyboard when the screen leaves the foreground.
        ViewUtil.hideSoftInput(this, searchEdit);
    }

    /**
     * After a profile change the current view is reloaded: nearby restarts from the first page and
     * search repeats the stored keyword. Before any search the keyword is null, so search only
     * shows the empty-keyword warning.
     */
    @Subscribe
    public void onEventMainThread(UserProfileEvent event) {
        if (event != null) {
            if (mode == 0) {
                //附近
                nextBeginId = 0;
                loadNearby(nextBeginId);
            } else if (mode == 1) {
                search(keyword);
            }
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, NearbyAndSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * An empty or null keyword only shows a warning and leaves mode and data untouched. Otherwise
     * it switches to search mode, resets paging, stores the keyword for later repeats and sends
     * one network-only request. The keyboard is hidden right after sending, without waiting for
     * the reply.
     */
    private void search(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showWarning(R.string.search_keyword_null);
            return;
        }
        showLoadingText("搜索中...");
        mode = 1;
        nextBeginId = 0;
        this.keyword = keyword;
        SearchUserProto request = new SearchUserProto(keyword);
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                dismissLoading();
                // The reply can arrive after the activity is gone; views are not touched then.
                if (isDestroyed()) {
                    return;
                }
                int iResponseCode = response.getResultCode(SearchUserProto.class);
                SearchUserRsp rsp = response.getResponse(SearchUserProto.class);
                // A negative result code or a missing body only shows a toast, so whatever the
                // screen showed before stays.
                if (iResponseCode < 0 || rsp == null) {
                    ToastUtil.showError(R.string.net_null);
                    return;
                }
                // With no users the empty message names the keyword: searching abc shows 暂未搜索到
                // "abc" 用户哦！.
                if (rsp.vUser == null || rsp.vUser.size() <= 0) {
                    //搜索为空
                    showEmpty();
                    emptyMsgView.setText("暂未搜索到 \"" + keyword + "\" 用户哦！");
                } else {
                    List<NearbyAndSearchItemData> itemDatas = NearbyAndSearchItemData.instanceSearchData(rsp.vUser);
                    // Passes true, the same flag loadNearby passes only for a first page.
                    adapter.setData(itemDatas, true);
                    showList();
                }
            }
        }, CachePolicy.ONLY_NET, request);
        ViewUtil.hideSoftInput(this, searchEdit);
    }

    /**
     * Loads one page of nearby users starting at the given id. An id of 0 is the first page. An id
     * of -1 means the last page was passed, so it marks the footer as no more and returns without
     * a request. Any other id shows the footer loading. The parameter shadows the field, and the
     * callback keeps using the requested id to choose the adapter flag and which loading indicator
     * to finish.
     */
    private void loadNearby(final long nextBeginId) {
        if (nextBeginId == 0) {
            listView.showDataLoadComplete();
        } else if (nextBeginId == -1) {
            listView.showDataNoMore();
            return;
        } else {
            listView.showDataLoading();
        }
        // The request carries a newly constructed Location; no fields are set on it here.
        final NearbyUserProto request = new NearbyUserProto(nextBeginId, new Location());
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse response) {
                dismissLoading();
                if (isDestroyed()) {
                    return;
                }
                int iResponseCode = response.getResultCode(NearbyUserProto.class);
                NearbyUserRsp rsp = response.getResponse(NearbyUserProto.class);
                // Unlike search, a failed nearby request replaces the list with the error view and
                // also shows a toast.
                if (iResponseCode < 0 || rsp == null) {
                    showNetError();
                    ToastUtil.showError(R.string.net_null);
                } else {
                    if (rsp.vUser != null && rsp.vUser.size() > 0) {
                        List<NearbyAndSearchItemData> itemDatas = NearbyAndSearchItemData.instanceNearbyData(rsp.vUser);
                        adapter.setData(itemDatas, nextBeginId == 0);
                        showList();
                        // Stored after showList so that call still sees the requested id and
                        // only scrolls to the top for a first page.
                        NearbyAndSearchActivity.this.nextBeginId = rsp.lNextBeginId;
                    } else {
                        // An empty page, even one after the first, replaces the list with the
                        // no-user view.
                        showNoUser();
                    }
                }
                // A first-page load closes the pull-to-refresh header, and later pages end the
                // footer's loading state instead. This runs after success, empty and failed
                // replies alike.
                if (nextBeginId == 0) {
                    ptrFrame.refreshComplete();
                } else {
                    listView.showDataLoadComplete();
                }
            }
        }, CachePolicy.ONLY_NET, request);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        titleBar.setSearchEditChangeListener(this);
        searchBtn.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        // Search starts on key-up of the enter or search key, so one press triggers one search,
        // not two. Returning false leaves the key event unconsumed for other handlers.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {//键盘软搜索键
                        String keyword = searchEdit.getText().toString().trim();
                        search(keyword);
                    }
                }
                return false;
            }
        });
        netErrorView.setOnClickListener(this);
        permissionView.setOnClickListener(this);
        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                //上拉加载更多不做处理
            }
        });
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // Pull-to-refresh is refused in search mode. Otherwise it is allowed only when the
                // list is at its very top, with first visible position 0 and the first child's top
                // edge at 0, and the content can be pulled down.
                if (mode == 1) {
                    return false;
                }
                return (listView.getChildAt(0).getTop() == 0 && listView.getFirstVisiblePosition() == 0)
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    //标题栏事件
    @Override
    public void beforeEditChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onEditChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterEditChanged(Editable s) {

    }

    @Override
    public int getPageId() {
        return 2;
    }

    @Override
    public boolean initViews() {
        // Registers with the event bus here; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.nearby_and_search_activity);
        listView = (BiBaseListView) findViewById(R.id.nearby_and_search_lv);
        ptrFrame = (BiPtrFrameLayout) findViewById(R.id.ptr_frame_layout);
        noUserView = (BiNoUserNearbyView) findViewById(R.id.no_user_nearby_ll);
        emptyMsgView = (TextView) findViewById(R.id.msg_empty);
        netErrorView = (BiContentErrorRefreshView) findViewById(R.id.net_null_refresh);
        permissionView = (BiPermissionSettingView) findViewById(R.id.location_permission_setting_layout);
        headerView = createHeaderView();
        footer = new BiListViewFooter(this);
        // The footer is added before the adapter is set, which older platform versions require. It
        // also acts as the list's load-state display.
        listView.addFooterView(footer);
        listView.setDataLoadDisplayer(footer);
        // The adapter is kept in a field because showList, the loaders and the event handlers
        // all use it.
        listView.setAdapter(adapter = new NearbyAndSearchAdapter(this));

        //标题
        titleBar = (SearchEditTitleBarLayout) getTitleBarView();
        titleBar.setRightTextViewVisibility(View.VISIBLE);
        titleBar.rightTextView().setText("搜索");
        titleBar.rightTextView().setOnClickListener(this);
        // The search button, edit field and delete button belong to the title bar layout. They are
        // fetched here because bindListeners attaches listeners to them.
        searchBtn = titleBar.getSearchBtn();
        searchEdit = titleBar.getSearchEdit();
        titleBar.setBackViewVisibility(View.VISIBLE);
        titleBar.setSearchHint("请输入昵称/Biu号");
        deleteKeywordBtn = titleBar.getDeleteKeywordBtn();
        return true;
    }

    /**
     * Keeps follow state current when a relation changes elsewhere. The first cached item whose
     * user id matches the event's uid takes the new relation, and the list redraws. Later matches
     * are left alone, and no match changes nothing.
     */
    @Subscribe
    public void onEventMainThread(UserRelationChangeEvent event) {
        if (event != null) {
            ArrayList<NearbyAndSearchItemData> cache = (ArrayList) adapter.getData();
            if (cache != null && cache.size() > 0) {
                for (int i = 0; i < cache.size(); i++) {
                    if (cache.get(i) != null && cache.get(i).tId != null && cache.get(i).tId.lUid == event.uid) {
                        cache.get(i).iRelation = event.relation;
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * 创建关注/取关点击事件
     */
    public View.OnClickListener createItemClickListener(final NearbyAndSearchItemData item) {
        // Items without a user id get no listener. Bit 0 of iRelation decides the action: clear
        // means follow (1) and set means unfollow (2). For example, iRelation 2 gives 1 and
        // iRelation 3 gives 2.
        if (item == null || item.tId == null) return null;
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //关注或取关
                final int mod = (item.iRelation & 0x1) == 0 ? 1 : 2;
                ModRelationCall call = new ModRelationCall(mod, item.tId.lUid, 4);
                sendWupRequest(new ProtoCallback() {
                    @Override
                    public void onResponse(WupResponse response) {
                        if (isDestroyed()) {
                            return;
                        }
                        // The login check runs when the reply arrives. Without a logged-in profile
                        // the user is sent to login and the reply is not applied.
                        if (!UserModel.isLogined() || UserModel.getUserProfile() == null) {
                            ImageViewerLauncher.toLogin(NearbyAndSearchActivity.this);
                            return;
                        }
                        int iResponseCode = response.getResultCode(ModRelationCall.class);
                        ModRelationRsp rsp = response.getResponse(ModRelationCall.class);
                        // A failure leaves the item and the button unchanged. A success stores the
                        // server's relation on the item and redraws the tapped view, which the
                        // cast requires to be a TextView.
                        if (iResponseCode <= -1 || rsp == null) {
                            ToastUtil.showFailure(mod == 2 ? "取消关注失败" : "关注失败");
                        } else {
                            //更新缓存关注状态
                            item.iRelation = rsp.iRelation;
                            FollowButtonHelper.updateState((TextView) view, rsp.iRelation);
                            ToastUtil.showSuccess(mod == 2 ? "取消关注成功" : "关注成功");
                        }
                    }
                }, new WupRequest[]{call});
            }
        };
    }

    /**
     * The list is INVISIBLE rather than GONE, so it keeps its layout space. Pull-to-refresh stays
     * enabled and the delete-keyword button is shown.
     */
    private void showNoUser() {
        netErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.INVISIBLE);
        permissionView.setVisibility(View.GONE);
        emptyMsgView.setVisibility(View.GONE);
        noUserView.setVisibility(View.VISIBLE);
        ptrFrame.setEnabled(true);
        deleteKeywordBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Used for a search with no results. It hides the list, disables pull-to-refresh and shows the
     * empty message, whose text the caller sets afterwards.
     */
    private void showEmpty() {
        noUserView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        ptrFrame.setEnabled(false);
        permissionView.setVisibility(View.GONE);
        emptyMsgView.setVisibility(View.VISIBLE);
        deleteKeywordBtn.setVisibility(View.VISIBLE);
    }
}
