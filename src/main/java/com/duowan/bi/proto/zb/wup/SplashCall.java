/*
 * Requests splash data from the "zbuser" servant's "getSplash" function with the basic user id and
 * an empty MD5 field, and decodes the "tRsp" reply, returning null on failure.
 */
package com.duowan.bi.proto.zb.wup;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.SplashReq;
import com.duowan.bi.wup.ZB.SplashRsp;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupRequest;

public class SplashCall extends WupRequest<SplashRsp> {

	public SplashCall() {
	}

	@Override
	public void buildArguments(WupArguments requestInfo) {
		String servantName = "zbuser";
		String funcName = "getSplash";
		requestInfo.servantName = servantName;
		requestInfo.funcName = funcName;
		SplashReq req = new SplashReq();
		req.tId = CommonUtils.getBasicUserId();
		req.sMd5 = "";
		requestInfo.put("tReq", req);

		// The cache key is cleared explicitly, so no cache key is attached to this request.
		requestInfo.cacheKey = null;
	}

	@Override
	protected SplashRsp parseResponse(DataFrom dataFrom, int retCode, UniPacket uniPacket) {
		if (uniPacket != null && retCode > -1) {
			return uniPacket.getByClass("tRsp", new SplashRsp());
		}
		return null;
	}
}
