/*
 * Provides a chat input bar with a send button and an unread-message notice. A send click checks
 * the network, asks the ChatPostListener for the target user id and posts the typed text. The
 * request is keyed by this view's hash code so that cancelRequests can cancel it. The response
 * arrives in a static callback that reaches the view only through a weak reference. On success it
 * clears the input, and either way it reports the result to the listener. The unread count is
 * raised by addUnread and reset by clearUnread or by tapping the notice.
 */
package com.duowan.bi.me.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.request.PostChatProto;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.ChatItem;
import com.duowan.bi.wup.ZB.PostChatRsp;
import com.funbox.lang.utils.NetUtils;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.ViewUtil;

import java.lang.ref.WeakReference;

public class UserChatInputLayout extends LinearLayout implements View.OnClickListener, TextWatcher, View.OnTouchListener {

    /**
     * Supplied by the host: chatUId names the user being messaged, and the other methods receive
     * notice taps and post results.
     */
    public interface ChatPostListener {
        void onChatMsgNoticeClick(View view);

        void onChatPostSuccess(ChatItem chatItem);

        void onChatPostFail();

        long chatUId();
    }

    private EditText inputEdit;
    private TextView submitView;
    private ChatPostListener listener;
    private LinearLayout noticeArea;
    private TextView noticeText;
    private int unreadCount = 0;

    public UserChatInputLayout(Context context) {
        this(context, null);
    }

    public UserChatInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserChatInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.custom_user_chat_input_layout, this, true);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputEdit = (EditText) findViewById(R.id.input_edt);
        submitView = (TextView) findViewById(R.id.submit_tv);
        noticeArea = (LinearLayout) findViewById(R.id.msg_notice_area);
        noticeText = (TextView) findViewById(R.id.msg_notice_tv);

        LinearLayout inputArea = (LinearLayout) findViewById(R.id.input_area);
        inputArea.setOrientation(HORIZONTAL);
        // The input row is set here in code to horizontal, full width and 50 dp high, converted to
        // pixels with the app's display metrics.
        inputArea.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil2.dipToPx(50.0F, AppContextHolder.getAppContext().getResources().getDisplayMetrics())));
        inputArea.setGravity(Gravity.CENTER);

        inputEdit.addTextChangedListener(this);
        submitView.setOnClickListener(this);
        noticeArea.setOnClickListener(this);
    }

    public void setChatPostListener(ChatPostListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_tv:
                if (NetUtils.getNetType() == NetUtils.NetType.NULL) {
                    ToastUtil.showRes(R.string.net_null);
                    return;
                }
                String content = inputEdit.getText().toString();
                // Without a listener, or when the listener returns 0, the message is not sent and
                // nothing is shown to the user.
                long chatUId = listener != null ? listener.chatUId() : 0;
                if (chatUId != 0) {
                    PostChatProto proto = new PostChatProto(chatUId, content);
                    // The content is sent as typed, with no trimming. The callback keeps the same
                    // text so it can fill in an empty sContent in the reply.
                    WupMaster.create(this.hashCode(), proto).execute(CachePolicy.ONLY_NET, new ChatPostCallback(this, content));
                }
                break;
            case R.id.msg_notice_area:
                if (listener != null) {
                    listener.onChatMsgNoticeClick(noticeArea);
                    // The unread count is cleared only when a listener handled the click.
                    clearUnread();
                }
                break;
        }
    }

    /**
     * Static and holding only a weak reference, so a pending request does not keep the view alive.
     * If the view is gone, the response is ignored.
     */
    private static class ChatPostCallback implements ProtoCallback {
        WeakReference<UserChatInputLayout> layoutRef;
        String content;

        public ChatPostCallback(UserChatInputLayout layout, String content) {
            layoutRef = new WeakReference<>(layout);
            this.content = content;
        }

        @Override
        public void onResponse(WupResponse wupResponse) {
            UserChatInputLayout layout = layoutRef.get();
            if (layout != null) {
                // An ERROR result code goes to onChatPostFail. Any other code is treated as a
                // reply, and its body is checked next.
                if (wupResponse.getResultCode(PostChatProto.class) == ResponseCode2.ERROR) {
                    if (layout.listener != null) {
                        layout.listener.onChatPostFail();
                    }
                } else {
                    PostChatRsp rsp = wupResponse.getResponse(PostChatProto.class);
                    if (rsp != null && layout.listener != null) {
                        // The input is cleared only when both a reply body and a listener exist.
                        layout.inputEdit.setText("");
                        ChatItem item = rsp.tItem;
                        if (item != null) {
                            if (TextUtils.isEmpty(item.sContent)) {
                                item.sContent = content;
                            }
                            // The item's icon is replaced with the current user's icon from the
                            // cached profile, or set to null when no profile or base info is
                            // loaded.
                            if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tBase != null) {
                                item.sIcon = UserModel.getUserProfile().tBase.sIcon;
                            } else {
                                item.sIcon = null;
                            }
                        }
                        // The item passed on is null when the reply carried none.
                        layout.listener.onChatPostSuccess(item);
                    } else {
                        layout.listener.onChatPostFail();
                    }
                }
            }
        }
    }

    private void hideKeyboard() {
        ViewUtil.hideSoftInput(inputEdit.getContext(), inputEdit);
    }

    /**
     * Cancels any post started by this view, using the same hash-code key as the send click, and
     * hides the keyboard.
     */
    public void cancelRequests() {
        WupMaster.cancel(this.hashCode());
        hideKeyboard();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The send button is enabled only while the field holds text. A field of spaces still
        // counts as text.
        submitView.setEnabled(!TextUtils.isEmpty(inputEdit.getText().toString()));
    }

    public void addUnread(int add) {
        // Counts add up across calls. The notice is shown while the total is above zero, and only
        // clearUnread hides it.
        unreadCount += add;
        if (unreadCount > 0) {
            noticeArea.setVisibility(VISIBLE);
            noticeText.setText("你有" + String.valueOf(unreadCount) + "条未读消息，点击查看");
        }
    }

    public void clearUnread() {
        unreadCount = 0;
        noticeArea.setVisibility(GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        // Returning false lets other handlers still receive the touch after the keyboard is
        // hidden.
        return false;
    }
}
