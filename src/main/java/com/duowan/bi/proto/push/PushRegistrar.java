/*
 * Registers this device's push target with the "zbuser" service's registerPush function. The two
 * static entry points build an instance holding either a channel id and push user id or a token,
 * leaving the other fields null. Either way it is sent through WupMaster with
 * CachePolicy.ONLY_NET. buildArguments wraps these fields, the push type and the id from
 * CommonUtils.getUserId into one PushRegisterReq under "tReq".
 */
package com.duowan.bi.proto.push;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.PushRegisterReq;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;

/**
 * Tells the app server where this device gets pushes: a push channel (channel id and push user
 * id) or a vendor push token; pushType names the push service.
 */
public class PushRegistrar extends WupRequest<Void> {
    private final int pushType;
    private final String channelId;
    private final String pushUserId;
    private final String token;

    /**
     * Private, so instances only come from registerChannel and registerToken.
     */
    private PushRegistrar(int pushType, String channelId, String pushUserId, String token) {
        this.pushType = pushType;
        this.channelId = channelId;
        this.pushUserId = pushUserId;
        this.token = token;
    }

    public static void registerChannel(int pushType, String channelId, String pushUserId) {
        send(new PushRegistrar(pushType, channelId, pushUserId, null));
    }

    public static void registerToken(int pushType, String token) {
        send(new PushRegistrar(pushType, null, null, token));
    }

    private static void send(PushRegistrar registrar) {
        // The callback is null, so no caller learns whether registration succeeded or failed.
        WupMaster.create(PushRegistrar.class.hashCode(), registrar).execute(CachePolicy.ONLY_NET, null);
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbuser";
        arguments.funcName = "registerPush";
        PushRegisterReq req = new PushRegisterReq();
        req.tId = CommonUtils.getUserId();
        req.iPushType = pushType;
        req.sChannelId = channelId;
        req.sPushUserId = pushUserId;
        req.sToken = token;
        arguments.put("tReq", req);
    }

    @Override
    protected Void parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // The reply is ignored: null is returned for every result code.
        return null;
    }
}
