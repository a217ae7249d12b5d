/*
 * Builds a WupResponse marked as a successful cache result, then has each handler parse the packet
 * stored for its params.
 */
package com.yy.network.wup;

import com.duowan.jce.wup.UniPacket;
import com.yy.network.util.DataFrom;

import io.reactivex.functions.Function;

class CacheLoadFunction implements Function<WupResponseHandler<?>[], WupResponse> {

    WupCache cache;

    @Override
    public WupResponse apply(WupResponseHandler<?>[] handlers) throws Exception {
        WupResponse wupResult = WupRequestBase.buildPacket(handlers);
        DataFrom dataFrom = DataFrom.Cache;
        wupResult.code = ResponseCode.SUCCESS;
        wupResult.dataFrom = dataFrom;
        for (WupResponseHandler<?> handler : handlers) {
            // A null packet (empty key, nothing stored, decode failure) is still passed to
            // parseResponse.
            UniPacket packet = cache.readPacket(handler.params);
            handler.parseResponse(dataFrom, packet);
        }
        return wupResult;
    }
}
