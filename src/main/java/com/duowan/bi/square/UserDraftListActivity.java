/*
 * Shows one author's header (nickname, icon and id) above a paged list of that author's drafts.
 * The intent must supply a DraftAuthorInfo under "auto_info" and a non-zero "user_id", or
 * initViews returns false. initData fills the header, attaches a DraftListAdapter, requests the
 * author info and loads the first page through loadPage. Paging uses nextBeginId as a cursor. The
 * listener and handler classes set up here get this activity, so they can reach the
 * package-private fields and loadPage. While the screen is alive, EventBus comment events adjust
 * the comment count of the matching entry in drafts.
 */
package com.duowan.bi.square;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.event.CommentAddEvent;
import com.duowan.bi.event.CommentRemoveEvent;
import com.duowan.bi.net.request.AuthorInfoRequest;
import com.duowan.bi.net.request.UserDraftListRequest;
import com.duowan.bi.utils.LogUtils;
import com.duowan.bi.view.BiRecyclerView;
import com.duowan.bi.wup.ZB.Draft;
import com.duowan.bi.wup.ZB.DraftAuthorInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.wup.CachePolicy;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class UserDraftListActivity extends BaseActivity implements View.OnClickListener {
    BiRecyclerView draftListView;
    PtrClassicFrameLayout ptrLayout;
    DraftListAdapter adapter;
    /**
     * Paging cursor: 0 for the first page, and -1 once the end has been reached.
     */
    long nextBeginId = 0;

    private DraftAuthorInfo authorInfo;
    private long userId = 0;

    private SimpleDraweeView defaultIconSv;
    int pageNum = 0;

    private TextView useridTv;

    TextView nicknameTv;

    /**
     * The loaded drafts whose comment counts the event handlers change.
     */
    ArrayList<Draft> drafts = new ArrayList<>();

    private Intent detailIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy limits event delivery to the activity's
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(CommentAddEvent event) {
        if (drafts == null || event == null) {
            return;
        }

        for (int i = 0; i < drafts.size(); ++i) {
            if (drafts.get(i).lDraftId == event.comment.lDraftId) {

                drafts.get(i).iCommentNum++;

                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Subscribe
    public void onEventMainThread(CommentRemoveEvent event) {
        if (drafts == null || event == null) {
            return;
        }

        for (int i = 0; i < drafts.size(); ++i) {
            // Same search as the add handler, but takes one away from the count of the first
            // match.
            if (drafts.get(i).lDraftId == event.comment.lDraftId) {

                drafts.get(i).iCommentNum--;

                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public boolean initViews() {
        authorInfo = (DraftAuthorInfo) getIntent().getSerializableExtra("auto_info");
        userId = getIntent().getLongExtra("user_id", 0);
        // getLongExtra returns the default 0 when the id is absent, so 0 is treated as no user.
        if (authorInfo == null || userId == 0) {
            return false;
        }
        setContentView(R.layout.square_user_draft_list_activity);
        setTitleText(authorInfo.sNickname);
        nicknameTv = findView (R.id.nickname_tv);
        useridTv = findView (R.id.userid_tv);
        defaultIconSv = findView(R.id.default_user_icon_sv);
        ptrLayout = findView(R.id.ptr_layout);
        draftListView = findView(R.id.me_draft_listview);

        draftListView.setLayoutManager(new LinearLayoutManager(this));
        // The list's own pull-to-refresh is off. Pulling is handled by ptrLayout through the
        // handler set in bindListeners.
        draftListView.setPullRefreshEnabled(false);

        return true;
    }

    @Override
    public void initData() {
        nicknameTv.setText(authorInfo.sNickname);
        // The icon string is parsed as a URI and loaded by the drawee view.
        defaultIconSv.setImageURI(Uri.parse(authorInfo.sIcon));
        useridTv.setText("装B账号：" + String.valueOf(userId));

        // The second argument 1 is passed on to DraftListAdapter.
        draftListView.setAdapter(adapter = new DraftListAdapter(this, 1));

        // The list starts hidden. Nothing in this method makes it visible again.
        draftListView.setVisibility(View.GONE);
        loadAuthorDrafts();

        // nextBeginId is still 0 here, so this asks for the first page. CACHE_NET lets the cache
        // take part.
        loadPage(nextBeginId, CachePolicy.CACHE_NET);
    }

    @Override
    public void bindListeners() {
        ((AppBarLayout) findViewById(R.id.app_bar)).addOnOffsetChangedListener(new UserDraftOffsetListener(this));

        ptrLayout.setPtrHandler(new UserDraftPtrHandler(this));

        draftListView.setLoadingListener(new UserDraftLoadingListener(this));
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onClickRightImage(View rightImage) {
        // The right-hand title image opens the settings screen.
        detailIntent = new Intent(this, SettingActivity.class);
        startActivity(detailIntent);
    }

    private void loadAuthorDrafts() {
        AuthorInfoRequest request = new AuthorInfoRequest(userId);
        // The author details are requested separately from the draft list. AuthorInfoListener
        // handles the reply.
        sendRequest(new AuthorInfoListener(this), CachePolicy.CACHE_NET, request);
    }


    // A begin id of -1 means there are no more pages to load.
    void loadPage(final long beginId, final CachePolicy policy) {
        // The cursor is stored before the check, so a -1 stays recorded and later calls can see
        // the list has ended.
        nextBeginId = beginId;
        LogUtils.log("mNextBeginId: " + nextBeginId);
        if (beginId == -1) {
            // No request is sent at the end of the list; only the "no more" marker is shown.
            draftListView.showNoMore();
        } else {
            draftListView.hideNoMore();
            UserDraftListRequest request = new UserDraftListRequest(beginId, userId);
            // The listener is given the begin id this request used.
            sendRequest(new UserDraftListListener(this, beginId), policy, request);
        }
    }


}
