/*
 * Fetches the bar list from zbui's getBarList and keeps a local history of recently used bars
 * under one key in KeyValueCache. addToHistory reads the stored list through loadCachedBarList,
 * moves or inserts the bar at the front, then writes the list back through saveCache, which trims
 * it. fetch runs a network-only list request. Each from value gets its own cache key.
 */
package com.duowan.bi.proto.request;

import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.BarInfo;
import com.duowan.bi.wup.ZB.BarListReq;
import com.duowan.bi.wup.ZB.BarListRsp;
import com.duowan.jce.wup.UniPacket;
import com.duowan.taf.jce.JceInputStream;
import com.funbox.lang.db.cache.KeyValueCache;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupArguments;

import java.util.ArrayList;

public class BarListRequest extends WupRequest<BarListRsp> {
    private int from;

    public BarListRequest(int from) {
        this.from = from;
    }

    /**
     * Returns an empty list instead of null when nothing is cached; otherwise it decodes the
     * stored bytes with JceInputStream. vBarInfo is always non-null on return.
     */
    public static BarListRsp loadCachedBarList() {
        BarListRsp barList = new BarListRsp();

        byte[] cached = KeyValueCache.getInstance().getBytes("moment_post_history_bar");
        if (cached != null) {
            barList.readFrom(new JceInputStream(cached));
        }

        if (barList.vBarInfo == null) {
            barList.vBarInfo = new ArrayList<BarInfo>();
        }
        return barList;
    }

    public static void fetch(int from, final ProtoCallback cb) {
        WupMaster.create(new WupRequest[]{new BarListRequest(from)}).execute(CachePolicy.ONLY_NET, cb);
    }

    // Keeps only the five most recent bars.
    private static void saveCache(BarListRsp barList) {
        if (barList == null || barList.vBarInfo == null)
            return;
        // Entries are removed from the tail. Because addToHistory inserts at index 0, the tail
        // holds the oldest entries. Example: six entries after an add leave the first five.
        while (barList.vBarInfo.size() > 5) {
            barList.vBarInfo.remove(barList.vBarInfo.size() - 1);
        }

        KeyValueCache.getInstance().putBytes("moment_post_history_bar", barList.toByteArray());
    }

    public static void addToHistory(BarInfo barInfo) {
        if (barInfo == null) {
            return;
        }

        BarListRsp barList = loadCachedBarList();
        if (barList.vBarInfo == null) {
            barList.vBarInfo = new ArrayList<BarInfo>();
        }
        // An existing entry with the same iBarId is removed first, so a reused bar moves to the
        // front instead of appearing twice. Only the first match is removed.
        for (int i = 0; i < barList.vBarInfo.size(); ++i) {
            if (barList.vBarInfo.get(i).iBarId == barInfo.iBarId) {
                barList.vBarInfo.remove(i);
                break;
            }
        }

        barList.vBarInfo.add(0, barInfo);
        saveCache(barList);
    }

    /**
     * A linear scan by iBarId that returns false for an empty list. vBarInfo must not be null, and
     * barInfo must not be null whenever the list has entries, since both are dereferenced.
     */
    public static boolean containsBar(ArrayList<BarInfo> vBarInfo, BarInfo barInfo) {
        boolean flag = false;
        int i = 0;
        do {
            if (i >= vBarInfo.size()) {
                return flag;
            }
            if (vBarInfo.get(i).iBarId == barInfo.iBarId)
                return true;
            i++;
        } while (true);
    }

    @Override
    public void buildArguments(WupArguments wupRequestModifier) {
        wupRequestModifier.servantName = "zbui";
        wupRequestModifier.funcName = "getBarList";
        BarListReq req = new BarListReq();
        req.iFrom = from;
        req.tId = CommonUtils.getUserId();
        wupRequestModifier.put("tReq", req);
        // Example: from 2 gives the cache key getBarList-2.
        wupRequestModifier.cacheKey = "getBarList-" + from;
    }

    @Override
    protected BarListRsp parseResponse(DataFrom from, int resultCode, UniPacket packet) {
        if (packet == null || resultCode <= -1)
            return null;
        return packet.getByClass("tRsp", new BarListRsp());
    }
}
