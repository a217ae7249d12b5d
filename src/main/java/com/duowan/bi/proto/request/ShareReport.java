package com.duowan.bi.proto.request;

import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.WupMaster;

/**
 * Reports the share of a moment (as ShareReportProto with the moment id).
 */
public class ShareReport {

    /** shareDest: where it was shared to; type: the kind of share. */
    public static void report(long momId, int shareDest, int type) {
        WupMaster.create(ShareReport.class.hashCode(), new ShareReportProto(type, shareDest, String.valueOf(momId)))
                .execute(CachePolicy.ONLY_NET, null);
    }
}
