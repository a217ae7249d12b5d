/*
 * Builds a searchUser call on the zbuser servant with one keyword and reads the reply as a
 * SearchUserRsp. The keyword is sent as given, with no trimming or empty check here.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.SearchUserReq;
import com.duowan.bi.wup.ZB.SearchUserRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

/**
 * Searches users by nickname.
 */
public class SearchUserProto extends WupRequest<SearchUserRsp> {
    private final String keyword;

    public SearchUserProto(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbuser";
        arguments.funcName = "searchUser";
        SearchUserReq req = new SearchUserReq();
        req.tId = CommonUtils.getUserId();
        // A null or empty keyword is passed on unchanged.
        req.sKeyword = keyword;
        arguments.put("tReq", req);
    }

    @Override
    protected SearchUserRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // A null packet or a negative result code gives null.
        if (packet == null || resultCode < 0) {
            return null;
        }
        return packet.getByClass("tRsp", new SearchUserRsp());
    }
}
