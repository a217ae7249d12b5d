/*
 * Stores encoded UniPackets in CommonDBCache under a servantName_funcName_key string and decodes
 * them back as UTF-8 packets.
 */
package com.yy.network.wup;

import android.text.TextUtils;

import com.duowan.jce.wup.UniPacket;
import com.yy.db.CommonDBCache;

public class WupCache extends WupRequestBase<WupResponse> {

    UniPacket readPacket(WupRequestInfo info) {
        // An empty key disables caching for that request.
        if (TextUtils.isEmpty(info.key)) return null;
        // Servant "user", function "getInfo" and key "42" give the key "user_getInfo_42".
        byte[] payload = CommonDBCache.INSTANCE.getBytes(info.servantName + "_" + info.funcName + "_" + info.key);
        if (payload == null) return null;
        try {
            UniPacket packet = new UniPacket();
            packet.setEncodeName("UTF-8");
            packet.decode(payload);
            return packet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void storePacket(WupRequestInfo info, int result, UniPacket packet) {
        writePacket(info, result, packet);
    }

    private boolean writePacket(WupRequestInfo request, int result, UniPacket packet) {
        // Only non-negative results with a key and a packet are stored; storePacket ignores the
        // returned flag.
        if ((TextUtils.isEmpty(request.key)) || result < 0) return false;
        if (packet == null) return false;
        byte[] payload = packet.encode();
        return CommonDBCache.INSTANCE.put(request.servantName + "_" + request.funcName + "_" + request.key, payload);
    }
}
