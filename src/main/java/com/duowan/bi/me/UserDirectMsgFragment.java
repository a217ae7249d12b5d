/*
 * Shows the user's private chat sessions, starting from the list stored in the local database and
 * then refreshing it from the server. initData first loads the local sessions into chatSessions,
 * then sends ChatSessionListReq. The reply is merged with that local list, sorted, shown in the
 * adapter, and written back to the database on a background thread. A long press asks for
 * confirmation and then deletes a session on the server; on success the adapter, chatSessions and
 * the database all drop it. onActivityResult updates the open chat's last message in the adapter.
 */
package com.duowan.bi.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.duowan.bi.BaseFragment;
import com.duowan.bi.R;
import com.duowan.bi.db.chat.ChatSessionDb;
import com.duowan.bi.ebevent.ChatSessionEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.proto.request.ChatSessionListReq;
import com.duowan.bi.proto.request.RemoveChatSessionReq;
import com.duowan.bi.utils.DialogUtil;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.bi.wup.ZB.ChatItem;
import com.duowan.bi.wup.ZB.ChatSession;
import com.duowan.bi.wup.ZB.ChatSessionListRsp;
import com.duowan.bi.wup.ZB.RemoveChatSessionRsp;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.WupResponse;
import com.duowan.bi.net.ResponseCode2;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment for the private-message list, shown inside UserMsgMainActivity.
 */
public class UserDirectMsgFragment extends BaseFragment {
    private BiBaseListView listView;
    private ChatSessionAdapter adapter;
    /**
     * Latest known session list, filled from the database by loadLocalSessions and replaced after
     * each successful merge. It may still be null when a response or delete arrives.
     */
    private ArrayList<ChatSession> chatSessions;

    @Override
    protected void initData() {
        showLoading();
        // Local sessions must be loaded before the request so that mergeSessions has a local list
        // to merge. They are not shown until the response arrives.
        loadLocalSessions();
        ((UserMsgMainActivity) getActivity()).setTitleText("私信");
        requestChatSessions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 6 with non-null data is handled. The activity forwards results here
        // only when they are RESULT_OK.
        if (requestCode == 6 && data != null) {
            ChatItem fromItem = (ChatItem) data.getSerializableExtra("result_chat_data");
            if (null != fromItem) {
                adapter.updateLastChat(fromItem.iTime, fromItem.sContent);
            }
        }
    }

    private void requestChatSessions() {
        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse afterTime) {
                // Drops replies that arrive after the fragment is no longer in a usable state, so
                // the views below are not touched.
                if (isStateInvalid()) return;

                // The refresh indicator is closed on every path, including the early returns
                // below. The same callback serves both the first load and pull-to-refresh.
                ptrFrameLayout.refreshComplete();
                // A null response or a missing network leaves the list and empty view as they
                // were. In the second case the user is told about the network.
                if (null == afterTime) {
                    dismissLoading();
                    return;
                } else if (ResponseCode.ERR_NET_NULL == afterTime.getResponseCode()) {
                    dismissLoading();
                    ToastUtil.showToastRes(R.string.net_null);
                    return;
                }

                ChatSessionListRsp rsp = afterTime.getResponse(ChatSessionListReq.class);
                ArrayList<ChatSession> finalSessions = null;
                if (null != rsp) {
                    // mergeSessions can return chatSessions itself, and it removes matched entries
                    // from it. Server [A,B] with local [B',C] gives [A,B,C], and chatSessions is
                    // left as [C] until it is replaced below.
                    finalSessions = mergeSessions(rsp.vChat, chatSessions);
                    if (null != finalSessions && finalSessions.size() > 0) {
                        Collections.sort(finalSessions, new SessionTimeComparator());
                        countUnread(finalSessions);
                        adapter.setData(finalSessions, true);
                        // The same list instance goes to the adapter and chatSessions. The
                        // background save gets its own copy.
                        TaskExecutor.execute(new SaveSessionsTask(new ArrayList<ChatSession>(finalSessions)));
                        chatSessions = finalSessions;
                    }
                    dismissLoading();
                } else {
                    // Without a parsed response the stored sessions are sorted in place and shown
                    // as they are. Nothing is saved.
                    if (null != chatSessions && chatSessions.size() > 0) {
                        finalSessions = chatSessions;
                        Collections.sort(finalSessions, new SessionTimeComparator());
                        adapter.setData(chatSessions, true);
                    }
                    dismissLoading();
                }

                // The empty view is shown when neither the merge nor the local list produced any
                // sessions, for example when the server list was null and there were no local
                // sessions.
                setEmptyViewVisible(finalSessions == null || finalSessions.size() == 0);
            }
        }, CachePolicy.ONLY_NET, new ChatSessionListReq());
    }

    /**
     * 从本地数据库加载用户的聊天列表
     */
    private void loadLocalSessions() {
        // The database is read only when UserModel.getUid() is not -1. Otherwise chatSessions
        // keeps its current value.
        if (-1 != UserModel.getUid()) {
            chatSessions = ChatSessionDb.getSessions(UserModel.getUid());
        }
    }

    /**
     * Orders sessions with unread messages first, and newer iTime first within each group. For two
     * read sessions with lhs.iTime 100 and rhs.iTime 200, the result is 200 - 100 = 100 > 0, so
     * lhs sorts after rhs.
     */
    public static class SessionTimeComparator implements Comparator<ChatSession> {
        @Override
        public int compare(ChatSession lhs, ChatSession rhs) {
            // When either side is null the result is -1.
            int value = -1;
            if (null != lhs && null != rhs) {
                int time1 = 0, time2 = 0;
                if (lhs.iUnread <= 0) {
                    if (rhs.iUnread > 0) {
                        return 1;
                    } else {
                        time1 = rhs.iTime;
                        time2 = lhs.iTime;
                    }
                } else {
                    if (rhs.iUnread > 0) {
                        time1 = rhs.iTime;
                        time2 = lhs.iTime;
                    } else {
                        return -1;
                    }
                }
                value = time1 - time2;
            }
            return value;
        }
    }

    /**
     * 后台线程做数据存储操作
     */
    private static class SaveSessionsTask implements Runnable {
        private ArrayList<ChatSession> sessions;

        public SaveSessionsTask(ArrayList<ChatSession> sessions) {
            this.sessions = sessions;
        }

        @Override
        public void run() {
            if (-1 != UserModel.getUid()) {
                // The old rows are cleared before saving, so sessions missing from the snapshot
                // are gone from the database afterwards.
                ChatSessionDb.clearSessions(UserModel.getUid());
                ChatSessionDb.saveSessions(sessions, UserModel.getUid());
            }
        }
    }

    /**
     * Paging direction with a numeric value exposed through direction(): 1 for older items, 0 for
     * the newest.
     */
    public enum DirectionType {
        GET_OLD(1),     //获取更老的
        GET_NEW(0);     //获取最新的

        private int direction;

        DirectionType(int value) {
            this.direction = value;
        }

        public int direction() {
            return direction;
        }
    }

    @Override
    protected void initViews() {
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                // A refresh may start only when the list has rows and is not GONE, and its first
                // row sits exactly at the top. Otherwise the pull gesture scrolls the list
                // instead.
                return listView.getChildCount() != 0 && listView.getVisibility() != View.GONE
                        && listView.getChildAt(0).getTop() == 0
                        && listView.getFirstVisiblePosition() == 0
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestChatSessions();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The position is captured when the long press happens. deleteSession checks it
                // again against the adapter count before using it.
                DialogUtil.showConfirmDialog(getActivity(), null, "删除该条聊天记录？", "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a which value of 1 starts the deletion. Every button closes the
                        // dialog.
                        if (1 == which) {
                            deleteSession(position);
                        }
                        dialog.dismiss();
                    }
                });
                return true;
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.custom_user_direct_msg_fragment, null);
        ptrFrameLayout = (BiPtrFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        listView = (BiBaseListView) view.findViewById(R.id.user_direct_msg_list);
        emptyView = (TextView) view.findViewById(R.id.content_empty);
        // The adapter exists from view creation on, so initData and the callbacks can use it
        // without a null check.
        listView.setAdapter(adapter = new ChatSessionAdapter(getActivity()));
        return view;
    }

    /**
     * 读取各聊天会话的未读消息数，结果未被使用
     */
    private void countUnread(ArrayList<ChatSession> sessions) {
        if (null != sessions && sessions.size() > 0) {
            for (int i = 0; i < sessions.size(); i++) {
                ChatSession session = sessions.get(i);
                int unread = session.iUnread;
            }
        }
    }

    /**
     * Assigned in createView and used by initViews and the request callbacks.
     */
    private BiPtrFrameLayout ptrFrameLayout;
    private TextView emptyView;

    /**
     * Deletes the session at a list position on the server, then locally. The click is logged to
     * analytics before the bounds check, so a rejected position is still counted.
     */
    private void deleteSession(int position) {
        MobclickAgent.onEvent(getActivity(), "userchatdeleteprivateletterclick");
        if (position >= adapter.getCount())
            return;

        // The session and its lUid are captured before the request, so the same object is removed
        // later even if the list changes in the meantime.
        final ChatSession chatSession = adapter.getItem(position);
        if (null != chatSession) {
            final long lUid = chatSession.lUid;
            showLoadingText("删除中...");
            sendWupRequest(new ProtoCallback() {
                @Override
                public void onResponse(WupResponse response) {
                    if (isStateInvalid()) return;

                    // A null response or an ERROR result code counts as failure. The list stays
                    // unchanged and a toast is shown.
                    if (null == response || response.getResultCode(RemoveChatSessionReq.class) == ResponseCode2.ERROR) {
                        dismissLoading();
                        ToastUtil.showToastText("删除失败");
                        return;
                    }

                    RemoveChatSessionRsp rsp = response.getResponse(RemoveChatSessionReq.class);
                    if (null != rsp) {
                        // A ChatSessionEvent is posted with code 2 and this session's unread
                        // count. The session is then removed from the adapter, from chatSessions
                        // and from the database, in that order.
                        EventBus.getDefault().post(new ChatSessionEvent(2, chatSession.iUnread));
                        adapter.removeItem(chatSession);
                        chatSessions.remove(chatSession);
                        ChatSessionDb.removeSession(chatSession.lUid);
                    }
                    dismissLoading();
                }
            }, CachePolicy.ONLY_NET, new RemoveChatSessionReq(lUid));
        }
    }

    private void setEmptyViewVisible(boolean visible) {
        // The empty view and the list are always shown one at a time, never both.
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        listView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * 合并获取服务器的聊天列表和本地数据库已存储的列表。
     */
    private ArrayList<ChatSession> mergeSessions(ArrayList<ChatSession> serverList, ArrayList<ChatSession> localList) {
        if (null == localList || localList.size() == 0) {
            return serverList;
        }
        if (null == serverList || serverList.size() == 0) {
            return localList;
        }

        ArrayList<ChatSession> sessions = new ArrayList<ChatSession>();
        for (ChatSession serverItem : serverList) {
            Iterator<ChatSession> iter = localList.iterator();
            while (iter.hasNext()) {
                ChatSession localItem = iter.next();
                if (null != serverItem && null != localItem && serverItem.lUid == localItem.lUid) {
                    // Matched local entries are removed from localList itself, so the caller's
                    // list shrinks. Only the first local match is removed for each server item.
                    iter.remove();
                    break;
                }
            }
            sessions.add(serverItem);
        }
        if (localList.size() > 0) {
            sessions.addAll(localList);
        }

        return sessions;
    }
}
