/*
 * Sends one video-play record as a reportEvent call on the zbuser servant. The static report
 * method creates and runs the call network-only with no callback, so nothing reads the result.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.ReportEventReq;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;

/**
 * Reports one play of a news video as the event "NewsVideoPlay": "newsId,total seconds,played
 * seconds,seconds the video took to load".
 */
public class ProtoReporter extends WupRequest<Void> {
    private final long newsId;
    private final int totalSeconds;
    private final int playedSeconds;
    private final int loadSeconds;

    public ProtoReporter(long newsId, int totalSeconds, int playedSeconds, int loadSeconds) {
        this.newsId = newsId;
        this.totalSeconds = totalSeconds;
        this.playedSeconds = playedSeconds;
        this.loadSeconds = loadSeconds;
    }

    public static void report(ProtoReporter reporter) {
        // The class hashCode is passed as WupMaster's first argument; CachePolicy.ONLY_NET skips
        // the cache, and the null callback means no result comes back.
        WupMaster.create(ProtoReporter.class.hashCode(), reporter).execute(CachePolicy.ONLY_NET, null);
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbuser";
        arguments.funcName = "reportEvent";
        ReportEventReq req = new ReportEventReq();
        req.tId = CommonUtils.getUserId();
        req.sType = "NewsVideoPlay";
        // The four values are joined by commas with no spaces: newsId 42, 120 s total, 30 s
        // played, 2 s load give "42,120,30,2".
        req.sContent = newsId + "," + totalSeconds + "," + playedSeconds + "," + loadSeconds;
        arguments.put("tReq", req);
    }

    @Override
    protected Void parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        // Every reply gives null, whatever the result code.
        return null;
    }
}
