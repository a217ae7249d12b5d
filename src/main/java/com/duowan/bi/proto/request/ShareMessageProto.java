/*
 * Posts a moment through a postMoment call on the zbui servant and reads the reply as a
 * PostMomentRsp. Callers normally use the static send methods, which build an instance and run it
 * network-only, passing the result to the callback. The shorter send derives picCount from the
 * item list, then delegates to the full one. buildArguments copies the items when the call is
 * built.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.PostMomentReq;
import com.duowan.bi.wup.ZB.PostMomentRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts a moment to a topic (bar): text and pictures or videos; category says what it shares
 * (0 a plain post), picCount how many pictures the shared thing has, actionUrl where it opens.
 */
public class ShareMessageProto extends WupRequest<PostMomentRsp> {
    private final int barId;
    private final String text;
    /**
     * Kept as the caller's list, not a copy, so changes made to it before buildArguments runs end
     * up in the request.
     */
    private final List<ContentItem> items;
    private final int category;
    private final int picCount;
    private final String actionUrl;

    public ShareMessageProto(int barId, String text, List<ContentItem> items, int category, int picCount, String actionUrl) {
        this.barId = barId;
        this.text = text;
        this.items = items;
        this.category = category;
        this.picCount = picCount;
        this.actionUrl = actionUrl;
    }

    /** callback may be null. */
    public static void send(int barId, String text, List<ContentItem> items, int category, int picCount, String actionUrl, ProtoCallback callback) {
        // The class hashCode is passed as WupMaster's first argument; CachePolicy.ONLY_NET skips
        // the cache for every post.
        WupMaster.create(ShareMessageProto.class.hashCode(), new ShareMessageProto(barId, text, items, category, picCount, actionUrl))
                .execute(CachePolicy.ONLY_NET, callback);
    }

    /** picCount is the number of items. */
    public static void send(int barId, String text, List<ContentItem> items, int category, String actionUrl, ProtoCallback callback) {
        // Three items give picCount 3; a null list gives 0 instead of throwing.
        send(barId, text, items, category, items == null ? 0 : items.size(), actionUrl, callback);
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "postMoment";
        PostMomentReq req = new PostMomentReq();
        req.tId = CommonUtils.getUserId();
        req.iBarId = barId;
        req.sContent = text;
        // A new list is built at this point, so the caller changing its list afterwards doesn't
        // change what was put in the request; the items themselves are shared. A null list stays
        // null.
        req.vItem = items == null ? null : new ArrayList<ContentItem>(items);
        req.iType = category;
        // Counts pictures of the shared thing, which can differ from the item count when the full
        // send is used.
        req.iNum = picCount;
        req.sUrl = actionUrl;
        arguments.put("tReq", req);
    }

    @Override
    protected PostMomentRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new PostMomentRsp());
    }
}
