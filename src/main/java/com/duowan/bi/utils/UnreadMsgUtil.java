/*
 * Fetches the signed-in user's unread message state and hands a count to the listener; when signed
 * out it reports an empty count and 0 at once, without a request.
 */
package com.duowan.bi.utils;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.proto.EmoticonMsgStatusRequest;
import com.funbox.lang.wup.CachePolicy;

/**
 * Asks the servers for the signed-in user's unread messages and tells the callback how many
 * there are (0 when signed out).
 */
public class UnreadMsgUtil {

    public interface UnreadMsgCountCallback {
        void onUnreadMsgCountCallback(UnreadMsgCount unreadMsgCount, int msgCount);
    }

    private UnreadMsgCountCallback callback;

    public void setCallback(UnreadMsgCountCallback callback) {
        this.callback = callback;
    }

    public void refresh() {
        if (!UserModel.isLogined()) {
            onCountLoaded(new UnreadMsgCount(), 0);
            return;
        }
        // The request callback is given this object, and the request is tagged with this
        // instance's hash.
        EmoticonUnreadCallback emoticonCallback = new EmoticonUnreadCallback();
        emoticonCallback.unreadMsgUtil = this;
        ProtoRequest.create(hashCode(), new EmoticonMsgStatusRequest(UserModel.getUid())).execute(CachePolicy.ONLY_NET, emoticonCallback);
    }

    /**
     * Package-visible so code in this package can deliver a count; with no listener set, the count
     * is dropped.
     */
    void onCountLoaded(UnreadMsgCount count, int msgCount) {
        if (callback != null) {
            callback.onUnreadMsgCountCallback(count, msgCount);
        }
    }
}
