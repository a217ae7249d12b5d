package com.duowan.bi.proto.request;

import com.duowan.bi.statistics.StatKey;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.MaterialClickReq;
import com.duowan.jce.wup.UniPacket;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.WupArguments;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;

/**
 * Reports the use of a material: type 4, opened from a list after duration seconds on it; type 0,
 * the list was left without opening one. The material screens also keep one ClickStat under
 * {@link #getStatKey()} for the time spent editing.
 */
public class ClickStat extends WupRequest<Void> {
    /** When the material list was shown or last paused (ms; the list screens set it). */
    public static long startTime;
    /** When the material list was last resumed (ms). */
    public static long resumeTime;
    /** Time spent on the material list (ms while counting, seconds once a click reported it). */
    public static long duration;
    /** A click has reported the time spent on the list. */
    public static boolean reported;
    /** The next pause zeroes startTime and resumeTime instead of stamping startTime. */
    public static boolean resetFlag;

    private static final StatKey<ClickStat> STAT_KEY = StatKey.of("ClickStat");

    private String biId;
    private int type;
    private int seconds;
    private int channelId;
    private int state;
    private int startSeconds;
    private int fromFlag;

    public ClickStat() {
    }

    public ClickStat(String biId, int type, int seconds, int channelId) {
        this.biId = biId;
        this.type = type;
        this.seconds = seconds;
        this.channelId = channelId;
    }

    public static StatKey<ClickStat> getStatKey() {
        return STAT_KEY;
    }

    /** The list is closed: reports the time spent on it unless a click did, and starts over. */
    public static void report() {
        if (!reported && duration > 0) {
            WupMaster.create(ClickStat.class.hashCode(), new ClickStat("", 0, (int) (duration / 1000), 0))
                    .execute(CachePolicy.ONLY_NET, null);
        }
        startTime = 0;
        resumeTime = 0;
        duration = 0;
        reported = false;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Seconds. */
    public void setStartTime(int startSeconds) {
        this.startSeconds = startSeconds;
    }

    public int getStartTime() {
        return startSeconds;
    }

    public void setFromFlag(int fromFlag) {
        this.fromFlag = fromFlag;
    }

    /** Seconds. */
    public int getDuration() {
        return seconds;
    }

    @Override
    public void buildArguments(WupArguments arguments) {
        arguments.servantName = "zbui";
        arguments.funcName = "reportMaterialClick";
        MaterialClickReq req = new MaterialClickReq();
        req.tId = CommonUtils.getUserId();
        req.sBiId = biId;
        req.iType = type;
        req.iDuration = seconds;
        req.iChannelId = channelId;
        req.iFromFlag = fromFlag;
        arguments.put("tReq", req);
    }

    @Override
    protected Void parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        return null;
    }
}
