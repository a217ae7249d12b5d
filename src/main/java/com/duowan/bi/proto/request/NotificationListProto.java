package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.NotificationListReq;
import com.duowan.bi.wup.ZB.NotificationListRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Pages notifications of source src from nextId, with onlyUnread passed through to the server.
 */
public class NotificationListProto extends WupRequest<NotificationListRsp> {

    public int src;
    public long nextId;
    public int onlyUnread;

    public NotificationListProto(int src, long nextId, int onlyUnread) {
        this.src = src;
        this.nextId = nextId;
        this.onlyUnread = onlyUnread;
    }

    @Override
    public void buildArguments(WupArguments wupArguments) {
        wupArguments.servantName = "zbui";
        wupArguments.funcName = "getNotificationList";
        NotificationListReq req = new NotificationListReq();
        req.iSrc = src;
        req.iOnlyUnread = onlyUnread;
        req.lNextId = nextId;
        req.tId = CommonUtils.getUserId();
        
        // A cache key is set only for the first page (nextId 0) when onlyUnread is 0 and src is 1,
        // 2 or 3. Each source and user gets its own key, e.g. src 2 of user 20001 gives
        // "DATA_SRC_FAVOUR_COMMENT_HAD_READ_notificationList_20001". For other src values cacheKey
        // is left as it was, and a nonzero onlyUnread clears it.
        if (onlyUnread == 0) {
            if (src == 1) {
                wupArguments.cacheKey = nextId == 0 ? ("DATA_SRC_COMMENT_COMMENT_HAD_READ" + "_notificationList_" + req.tId.lUid) : null;
            } else if (src == 2) {
                wupArguments.cacheKey = nextId == 0 ? ("DATA_SRC_FAVOUR_COMMENT_HAD_READ" + "_notificationList_" + req.tId.lUid) : null;
            } else if (src == 3) {
                wupArguments.cacheKey = nextId == 0 ? ("DATA_SRC_SYSTEM_MSG_COMMENT_HAD_READ" + "_notificationList_" + req.tId.lUid) : null;
            } 
        } else
            wupArguments.cacheKey = null;

        wupArguments.put("tReq", req);
    }

    @Override
    protected NotificationListRsp parseResponse(DataFrom dataFrom, int resultCode, UniPacket wupPacket) {
        if (wupPacket != null && resultCode > -1) {
            return wupPacket.getByClass("tRsp", new NotificationListRsp());
        }
        return null;
    }
}
