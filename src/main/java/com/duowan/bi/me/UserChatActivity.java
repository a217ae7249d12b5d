/*
 * Shows a one-to-one private chat thread. Older messages page in on pull-down, new ones arrive by
 * polling, and the newest row goes back to the caller when the screen closes. initData reads the
 * peer from the intent, runs a first GET_NEW load with cursor 0 and schedules RefreshPollTask on
 * the main-thread handler; that task reloads from newCursor and reposts itself. Each load's
 * callback updates oldCursor or newCursor, reverses the page so the newest row is last, filters
 * against chatItems, inserts into the adapter and decides whether to scroll. finish() turns the
 * last row into a ChatSession and saves it through TaskExecutor.
 */
package com.duowan.bi.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.db.chat.ChatSessionDb;
import com.duowan.bi.me.view.UserChatInputLayout;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.ChatContentRequest;
import com.duowan.bi.proto.request.ReportEvilProto;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.BiReportEvilDialog;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.wup.ZB.ChatContentRsp;
import com.duowan.bi.wup.ZB.ChatItem;
import com.duowan.bi.wup.ZB.ChatSession;
import com.duowan.biger.BiBaseListView;
import com.duowan.biger.BiOnScrollListener;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupResponse;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class UserChatActivity extends BaseActivity implements UserChatInputLayout.ChatPostListener {
    /**
     * 个人私信聊天对象的id
     */
    private long chatUserId;
    private String nickName;
    private String userIcon;
    private BiBaseListView listView;
    private BiPtrFrameLayout ptrFrameLayout;
    private UserChatInputLayout inputLayout;
    private ChatListAdapter adapter;
    /**
     * Cursor for the next pull-down page. 0 means no first load has set it yet, and -1 means the
     * server reported no older messages; loadMessages sends no GET_OLD request for either value.
     */
    private long oldCursor = 0;
    /**
     * Cursor each poll sends for newer messages, taken from lNextMsgId of every GET_NEW response.
     * Until one arrives it stays 0, so a poll then repeats the first-load path, including the
     * forced jump to the bottom.
     */
    private long newCursor = 0;
    /**
     * Holds only messages posted from this screen (see onChatPostSuccess). removeDuplicates drops
     * fetched items whose lMsgId matches one of these, so a posted message returned by a later
     * poll is not shown twice.
     */
    private ArrayList<ChatItem> chatItems = new ArrayList<>();
    /**
     * Main-looper handler, so each poll's request and its adapter updates start on the UI thread;
     * onDestroy removes the pending poll from it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private RefreshPollTask pollTask = new RefreshPollTask(this);

    /**
     * Delay before the first poll only. Later polls use pollDelay().
     */
    private static final int REFRESH_INTERVAL = 10 * 1000;

    /**
     * Wait between polls after the first one: 6000 ms, or 10000 ms when NetUtils reports a mobile
     * network.
     */
    private long pollDelay() {
        long ret = 6 * 1000;
        if (NetUtils.NetType.MOBILE == NetUtils.getNetType()) {
            ret = 10 * 1000;
        }
        return ret;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.custom_user_chat_activity);
        listView = (BiBaseListView) findViewById(R.id.user_chat_lv);
        ptrFrameLayout = (BiPtrFrameLayout) findViewById(R.id.ptr_frame_layout);
        inputLayout = (UserChatInputLayout) findViewById(R.id.input_item);
        // Transcript mode is off, so the list does not follow new rows by itself; every jump is
        // made explicitly through scrollToPosition.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        adapter = new ChatListAdapter(this);
        listView.setAdapter(adapter);
        showRightImage(R.drawable.ic_title_bar_setting);
        return true;
    }

    @Override
    public void bindListeners() {
        inputLayout.setChatPostListener(this);
        listView.setOnTouchListener(inputLayout);

        listView.setBiOnScrollListener(new BiOnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The unread badge is cleared only when scrolling settles with the adapter's last
                // row visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int pos = listView.getLastVisiblePosition();
                    if (pos == adapter.getCount() - 1) {
                        inputLayout.clearUnread();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrLayout, View content, View header) {
                // Pull-down is offered only while older pages may remain (oldCursor not -1), the
                // first row is showing and the content cannot scroll further up.
                return oldCursor != -1 && listView.getFirstVisiblePosition() == 0 && PtrDefaultHandler.checkContentCanBePulledDown(ptrLayout, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //--取下一页的数据
                loadMessages(oldCursor, UserDirectMsgFragment.DirectionType.GET_OLD, chatUserId);
            }
        });
    }

    @Override
    public void initData() {
        // These extra keys must match those written by start and startForResult; a missing id
        // falls back to 0.
        chatUserId = getIntent().getLongExtra("chat_user_id", 0L);
        nickName = getIntent().getStringExtra("chat_nick_name");
        userIcon = getIntent().getStringExtra("chat_user_icon_ur");
        setTitleText(nickName == null ? "" : nickName);
        // Cursor 0 with GET_NEW marks the first load: its callback sets oldCursor from the oldest
        // returned message and always jumps to the bottom.
        loadMessages(0, UserDirectMsgFragment.DirectionType.GET_NEW, chatUserId);
        // Only the first poll waits REFRESH_INTERVAL; each run then reposts itself with
        // pollDelay().
        handler.postDelayed(pollTask, REFRESH_INTERVAL);
    }

    /**
     * Opens the chat only for a logged-in user; otherwise the login screen is launched and no chat
     * screen is started.
     */
    public static void start(Context context, String nickName, long userId, String userIcon) {
        if (UserModel.isLogined()) {
            Intent intent = new Intent(context, UserChatActivity.class);
            intent.putExtra("chat_nick_name", nickName);
            intent.putExtra("chat_user_id", userId);
            intent.putExtra("chat_user_icon_ur", userIcon);
            context.startActivity(intent);
        } else {
            ImageViewerLauncher.startLogin(context);
        }
    }

    /**
     * Same as start, but for a result: on finish the caller receives the newest row under
     * "result_chat_data" (see setChatResult).
     */
    public static void startForResult(Activity activity, int requestCode, String nickName, long userId, String userIcon) {
        if (UserModel.isLogined()) {
            Intent intent = new Intent(activity, UserChatActivity.class);
            intent.putExtra("chat_nick_name", nickName);
            intent.putExtra("chat_user_id", userId);
            intent.putExtra("chat_user_icon_ur", userIcon);
            activity.startActivityForResult(intent, requestCode);
        } else {
            ImageViewerLauncher.startLogin(activity);
        }
    }

    /**
     * 拉消息
     *
     * @param cursor        光标
     * @param dtype         数据类型
     * @param chatPersonUid 对方的id
     */
    private void loadMessages(final long cursor, final UserDirectMsgFragment.DirectionType dtype, final long chatPersonUid) {
        // A pull-down before the first load has set oldCursor (0), or after the last page (-1),
        // only closes the refresh header and sends nothing.
        if (cursor == 0 && UserDirectMsgFragment.DirectionType.GET_OLD == dtype) {
            ptrFrameLayout.refreshComplete();
            return;
        }
        if (cursor == -1 && UserDirectMsgFragment.DirectionType.GET_OLD == dtype) {
            ptrFrameLayout.refreshComplete();
            return;
        }
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse wupResponse) {
                // The header is closed on every response, errors included, so a failed pull-down
                // does not stay spinning.
                ptrFrameLayout.refreshComplete();
                final int rcode = wupResponse.getResultCode(ChatContentRequest.class);
                if (rcode == ResponseCode2.NETWORK_UNAVAILABLE) {
                    // A missing network is toasted only for user-started pull-downs; polls fail
                    // without a message and try again on the next tick.
                    if (UserDirectMsgFragment.DirectionType.GET_OLD == dtype) {
                        //--提示没有网络
                        ToastUtil.showToastRes(R.string.net_null);
                    }
                } else {
                    ChatContentRsp rsp = wupResponse.getResponse(ChatContentRequest.class);
                    if (rsp != null) {
                        // The cursor is stored before the list is looked at, so even an empty page
                        // moves it; for GET_OLD a value of -1 then blocks further pull-downs
                        // through checkCanDoRefresh.
                        updateCursor(dtype, rsp.lNextMsgId);
                        ArrayList<ChatItem> vec = rsp.vChat;
                        if (null != vec && vec.size() > 0) {
                            Collections.reverse(vec); // 翻转消息列表，使得最新的在底部
                            // After the reverse, index 0 is the oldest message of the page; only
                            // the first load takes its id as oldCursor.
                            updateCursorFromItem(cursor, vec.get(0), dtype);
                            vec = removeDuplicates(vec, chatItems);
                        }
                        if (vec != null && vec.size() > 0) {
                            // Runs before addItems, so the adapter count it compares against is
                            // still the pre-insert count.
                            onNewMsgsArrived(cursor, dtype, vec.size());
                            adapter.addItems(vec, dtype);
                            // Example for a poll: 17 rows before, 3 new gives count 20 and pos 19.
                            // shouldScrollToBottom receives 19 - 3 + 1 = 17 and checks 16, the old
                            // last index, against the last visible position.
                            int pos = computeScrollPosition(dtype, vec.size(), adapter
                                    .getCount());
                            // The first load always jumps to the bottom. A poll jumps only if
                            // shouldScrollToBottom allows it.
                            // shouldScrollToBottom gets the position one past the last index from
                            // before the insert, so a poll with several new messages still matches.
                            scrollToPosition(pos, (cursor == 0 || shouldScrollToBottom(dtype, pos - vec.size() + 1)));
                        }
                        // When a pull-down reports no older pages, the adapter receives one extra
                        // ChatItem as an old item, with time 0 and the fixed uid below; this runs
                        // even when that final page was empty.
                        if (UserDirectMsgFragment.DirectionType.GET_OLD == dtype && rsp.lNextMsgId == -1) {
                            //--到最后一条时，添加一个提示项
                            ChatItem firstItem = new ChatItem();
                            firstItem.iTime = 0;
                            firstItem.lUid = -10086;
                            adapter.addItem(firstItem, UserDirectMsgFragment.DirectionType.GET_OLD);
                        }
                    }
                }
            }
        }, CachePolicy.ONLY_NET, new ChatContentRequest(cursor, dtype.direction(), chatPersonUid));
    }

    private void onNewMsgsArrived(long cursor, UserDirectMsgFragment.DirectionType dtype, int msgCount) {
        // The badge grows by msgCount only when the user was not on the last row before the
        // insert.
        if (cursor != 0 && UserDirectMsgFragment.DirectionType.GET_NEW == dtype) {
            //--归0后是首次加载，不必提醒，其他为后续刷新，要提醒
            if (listView.getLastVisiblePosition() != adapter.getCount() - 1) {
                inputLayout.addUnread(msgCount);
            }
        }
    }

    private void updateCursor(UserDirectMsgFragment.DirectionType dtype, long cursor) {
        if (UserDirectMsgFragment.DirectionType.GET_OLD == dtype) {
            oldCursor = cursor;
        } else if (UserDirectMsgFragment.DirectionType.GET_NEW == dtype) {
            newCursor = cursor;
        }
    }

    /**
     * Only the first GET_NEW load sets oldCursor from an item; every later page sets cursors
     * through updateCursor and lNextMsgId.
     */
    private void updateCursorFromItem(long cursor, ChatItem item, UserDirectMsgFragment.DirectionType dtype) {
        if (0 == cursor && UserDirectMsgFragment.DirectionType.GET_NEW == dtype) {
            if (null != item) {
                oldCursor = item.lMsgId;
            }
        }
    }

    /**
     * pos arrives one past the old last index, so for GET_NEW, pos - 1 equal to the last visible
     * position means the user was already at the bottom. Any other direction returns false.
     */
    private boolean shouldScrollToBottom(UserDirectMsgFragment.DirectionType dtype, int pos) {
        if (UserDirectMsgFragment.DirectionType.GET_OLD == dtype) {
            // 下拉加载旧消息，始终定位
            return true;
        } else if (UserDirectMsgFragment.DirectionType.GET_NEW == dtype) {
            // 轮询刷新，仅当本来就在底部时才滚动到新刷新的那一条
            return (pos - 1) == listView.getLastVisiblePosition();
        }
        return false;
    }

    private void scrollToPosition(int pos, boolean force) {
        // Positions outside 0..count are ignored, with count itself accepted; force false
        // suppresses the jump.
        if (pos >= 0 && pos <= adapter.getCount() && force) {
            listView.setSelection(pos);
        }
    }

    private int computeScrollPosition(UserDirectMsgFragment.DirectionType dtype, int insertCnt, int totalCnt) {
        // GET_OLD rows go in at the top, so index insertCnt is the row that was first before.
        // Example: 5 older rows gives 5 and keeps the view still. GET_NEW targets the new last
        // row, totalCnt - 1.
        return UserDirectMsgFragment.DirectionType.GET_OLD == dtype ? insertCnt : totalCnt - 1;
    }

    @Override
    public int getPageId() {
        return 4;
    }

    @Override
    public void onChatPostSuccess(ChatItem chatItem) {
        if (chatItem != null) {
            // The posted item is recorded in chatItems before it is shown, so polls that return it
            // again are filtered out; the list always jumps to it.
            chatItems.add(chatItem);
            adapter.addItem(chatItem, UserDirectMsgFragment.DirectionType.GET_NEW);
            scrollToPosition(adapter.getCount() - 1, true);
        }
    }

    @Override
    public void onClickRightImage(View view) {

        //--举报
        BiReportEvilDialog dialog = new BiReportEvilDialog(UserChatActivity.this);
        dialog.setOnReportListener(new BiReportEvilDialog.OnReportListener() {
            @Override
            public void report(int peerPic) {
                //--发起请求
                ReportEvilProto.reportEvil(peerPic, 3, chatUserId, 0L);
            }
        });
        dialog.showDialog();
        // The analytics event fires each time the dialog opens, whether or not a report is sent.
        StatisticsUtil2.onEvent("PrivateMsgReport");
    }

    @Override
    public void onChatPostFail() {
        ToastUtil.showToast("发送失败");
    }

    @Override
    public long chatUId() {
        return chatUserId;
    }

    /**
     * Only the last adapter row is reported, both as the activity result and as a session saved
     * with unread set to 0. The cast relies on every adapter item being a ChatItem; nothing is set
     * when the list is empty.
     */
    private void setChatResult() {
        int count = adapter.getCount();
        if (count > 0) {
            ChatItem chatItem = (ChatItem) adapter.getItem(count - 1);
            if (chatItem != null) {
                Intent intent = new Intent();
                intent.putExtra("result_chat_data", chatItem);
                setResult(RESULT_OK, intent);
                final ChatSession chatSession = new ChatSession();
                chatSession.sNewMsg = chatItem.sContent;
                chatSession.iTime = chatItem.iTime;
                chatSession.iUnread = 0;
                chatSession.sNickname = nickName;
                chatSession.sIcon = userIcon;
                chatSession.lUid = chatUserId;
                //--保存到数据库
                TaskExecutor.execute(new SaveSessionTask(chatSession));
            }
        }
    }

    @Override
    public void finish() {
        // The result is set before super.finish() so the caller receives it.
        setChatResult();
        super.finish();
    }

    /**
     * Removes from vec, in place, each item whose lMsgId equals that of any item in cacheVec, and
     * returns the same list. An empty or null cache removes nothing, null entries never match, and
     * the cost is vec size times cache size.
     */
    private ArrayList<ChatItem> removeDuplicates(ArrayList<ChatItem> vec, ArrayList<ChatItem> cacheVec) {
        if (cacheVec != null && cacheVec.size() != 0 && vec != null && vec.size() > 0) {
            for (Iterator<ChatItem> iterator = vec.iterator(); iterator.hasNext(); ) {
                ChatItem left = iterator.next();
                for (ChatItem right : cacheVec) {
                    if (left != null && right != null) {
                        if (left.lMsgId == right.lMsgId) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        return vec;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (inputLayout != null) {
            inputLayout.cancelRequests();
        }
        // The pending poll is removed and the task dropped, so no load is scheduled after
        // destruction.
        handler.removeCallbacks(pollTask);
        pollTask = null;
    }

    @Override
    public void onChatMsgNoticeClick(View view) {
        // 点击未读消息提示，滚动到最新的消息对应的position
        if (null != adapter) {
            // Jumps to the last row; the badge is cleared only by the scroll listener, not here.
            int pos = adapter.getCount() - 1;
            listView.setSelection(pos);
        }
    }

    /**
     * Saves one session through ChatSessionDb under the uid UserModel returns when the task runs;
     * a null session is skipped.
     */
    private static class SaveSessionTask implements Runnable {
        private ChatSession session;

        public SaveSessionTask(ChatSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            if (session != null) {
                ChatSessionDb.saveSession(session, UserModel.getUid());
            }
        }
    }

    /**
     * Reaches the activity through WeakHolder.get(), which may yield null. Each run loads new
     * messages from newCursor and reposts itself, and stops rescheduling once the activity is gone
     * or destroyed.
     */
    private static class RefreshPollTask extends WeakHolder<UserChatActivity> implements Runnable {
        public RefreshPollTask(UserChatActivity activity) {
            super(activity);
        }

        @Override
        public void run() {
            UserChatActivity activity = get();
            if (activity != null && !activity.isDestroyed()) {
                activity.loadMessages(activity.newCursor, UserDirectMsgFragment.DirectionType.GET_NEW, activity.chatUserId);
                if (activity.handler != null) {
                    activity.handler.postDelayed(this, activity.pollDelay());
                }
            }
        }
    }
}
