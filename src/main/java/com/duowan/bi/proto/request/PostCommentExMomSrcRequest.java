/*
 * Posts a comment, with optional content items, on a moment to zbui's postCommentEx, tagged with a
 * moment source value. send cleans up the input before building the request: it caps the item list
 * and strips line breaks from the text. It then runs the request network-only with the caller's
 * callback. buildArguments copies every field into a PostCommentExReq and identifies the user with
 * buildUserId(true).
 */
package com.duowan.bi.proto.request;

import android.text.TextUtils;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.PostCommentExReq;
import com.duowan.bi.wup.ZB.PostCommentExRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupArguments;

import java.util.ArrayList;

public class PostCommentExMomSrcRequest extends WupRequest<PostCommentExRsp> {

    private String content;
    private ArrayList<ContentItem> items;
    private long momId = 0;
    private long parentComId = 0;
    private long replyToUid = 0;
    private long replyToComId = 0;
    private int momSource;

    public PostCommentExMomSrcRequest(String content, ArrayList<ContentItem> items, long momId, long parentComId, long replyToUid, long replyToComId, int momSource) {
        this.content = content;
        this.items = items;
        this.momId = momId;
        this.parentComId = parentComId;
        this.replyToUid = replyToUid;
        this.replyToComId = replyToComId;
        this.momSource = momSource;
    }

    public static void send(String content, ArrayList<ContentItem> items, long momId, long parentComId, long replyToUid, long replyToComId, int momSource, final ProtoCallback callback) {
        // At most 9 items are sent.
        ArrayList<ContentItem> sendItems = items;
        // Only a non-empty list is copied; null or an empty list is passed on as is. A copy is
        // made even for nine or fewer items, so the list that is sent is never the caller's list.
        // Example: 12 items give a new list holding the first 9.
        if (sendItems != null && sendItems.size() > 0) {
            sendItems = new ArrayList<ContentItem>();
            int count = Math.min(items.size(), 9);
            for (int i = 0; i < count; ++i) {
                sendItems.add(items.get(i));
            }
        }

        String sendString = content;
        if (!TextUtils.isEmpty(sendString)) {
            // CRLF pairs are removed before lone LFs, so "a\r\nb\nc" becomes "abc". A lone CR is
            // kept. Null or empty text is passed on unchanged.
            sendString = sendString.replace("\r\n", "").replace("\n", "");
        }

        WupMaster.create(new WupRequest[]{new PostCommentExMomSrcRequest(sendString, sendItems, momId, parentComId, replyToUid, replyToComId, momSource)}).execute(CachePolicy.ONLY_NET, callback);
    }

    @Override
    public void buildArguments(WupArguments wupRequestModifier) {
        wupRequestModifier.servantName = "zbui";
        wupRequestModifier.funcName = "postCommentEx";
        PostCommentExReq req = new PostCommentExReq();
        req.sContent = content;
        req.vItem = items;
        req.tId = CommonUtils.buildUserId(true);
        req.lMomId = momId;
        req.lParentComId = parentComId;
        req.lReplyToUid = replyToUid;
        req.lReplyToComId = replyToComId;
        req.iMomSrc = momSource;
        wupRequestModifier.put("tReq", req);
    }

    @Override
    protected PostCommentExRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // Only a missing packet gives null. A negative result code still decodes tRsp and passes
        // it to the caller.
        if (packet == null)
            return null;
        return packet.getByClass("tRsp", new PostCommentExRsp());
    }
}
