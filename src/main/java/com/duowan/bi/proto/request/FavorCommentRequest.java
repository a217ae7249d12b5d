/*
 * Builds a postCommentExFavor call on the zbui servant that likes or unlikes one comment and reads
 * the reply as a PostCommentExFavorRsp. The four constructor values go into the request unchanged,
 * next to the user id that is read at build time.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.PostCommentExFavorReq;
import com.duowan.bi.wup.ZB.PostCommentExFavorRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Likes (op 1) or unlikes a comment of a moment; momSource says where the moment is from.
 */
public class FavorCommentRequest extends WupRequest<PostCommentExFavorRsp> {
    private final long momId;
    private final long comId;
    private final int op;
    private final int momSource;

    public FavorCommentRequest(long momId, long comId, int op, int momSource) {
        this.momId = momId;
        this.comId = comId;
        this.op = op;
        this.momSource = momSource;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "postCommentExFavor";
        PostCommentExFavorReq req = new PostCommentExFavorReq();
        // Read from CommonUtils when buildArguments runs, so a request built before a sign-in
        // change carries the newer id.
        req.tId = CommonUtils.getUserId();
        req.lMomId = momId;
        req.lComId = comId;
        req.iOp = op;
        // Passed through as given; no check is made here on which values are valid.
        req.iMomSrc = momSource;
        arguments.put("tReq", req);
    }

    @Override
    protected PostCommentExFavorRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code makes the result null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new PostCommentExFavorRsp());
    }
}
