package com.duowan.bi.statistics;

import com.duowan.bi.proto.request.ShareReportRequest;
import com.funbox.lang.wup.WupRequest;

/**
 * Statistics of materials: what users do with a made material (behavior 0 seen, 1 shared, 2
 * saved), how long they edit, which links they open.
 */
public class MaterialStatReporter {

    /**
     * Reports a behavior on a material; with keep the request is kept under key for the screen to
     * update (sent by StatMaster.commit), else it is sent now.
     */
    public static void report(StatKey<ShareReportRequest> key, String materialId, int behavior, boolean keep, int fromFlag) {
        ShareReportRequest request = new ShareReportRequest();
        request.setMaterialId(materialId);
        request.setBehavior(behavior);
        request.setFlag(fromFlag);
        if (keep) {
            StatMaster.put(key, request);
        } else {
            StatMaster.report(request);
        }
    }

    public static void report(WupRequest request) {
        StatMaster.report(request);
    }

    public static void sendProto(WupRequest request) {
        StatMaster.report(request);
    }

    public static void reportUrl(String url) {
        StatisticsReporter.report("MaterialUrlClick", url);
    }

    /**
     * How long (seconds) a material was edited; the stay kept under key is done with.
     */
    public static void reportDuration(StatKey<?> key, String materialId, int duration, int type, int fromFlag) {
        StatMaster.remove(key);
        StatisticsReporter.report("MaterialEditDuration", materialId, String.valueOf(duration), String.valueOf(type), String.valueOf(fromFlag));
    }
}
