/*
 * Extends the default paging with a merge for network refreshes and a disk cache of plain moments.
 * On a refresh, the new page's moment ids are collected, earlier plain moments not among them are
 * kept below, a type-7 row splits the two groups, and the result is saved. getCacheData reads that
 * file back for the next start.
 */
package com.duowan.bi.biz.discovery.other;

import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.wup.ZB.MomComment;
import com.duowan.bi.wup.ZB.MomentListRsp;
import com.duowan.taf.jce.JceInputStream;
import com.funbox.lang.wup.DataFrom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The recommended feed. A refresh puts the new moments on top of those already seen, with an "up
 * to here last time" row between them, and the seen moments are kept on disk so the feed opens
 * with them next time.
 */
public class RecommendedMomentDataPolicy extends DefaultMomentDataPolicy {
    /** Moments kept for the next start. */
    private static final int MAX_CACHED = 60;
    private static final String CACHE_FILE = "recommended_moments.jce";

    @Override
    public List<FeedItem> getShowData(DataFrom from, boolean append, List<FeedItem> shown, MomentListRsp rsp) {
        // Paging on, data from cache and a null response take the default path and leave the file
        // as it is.
        if (append || from != DataFrom.Net || rsp == null) {
            return super.getShowData(from, append, shown, rsp);
        }
        List<FeedItem> fresh = FeedItem.fromMomComments(rsp.vMomCom);
        Set<Long> ids = new HashSet<>();
        for (FeedItem item : fresh) {
            // fromMomComments makes rows only from non-null comments, so getComment is never null
            // here; a moment without tMoment counts as id 0.
            ids.add(item.getComment().tMoment == null ? 0 : item.getComment().tMoment.lMomId);
        }
        List<FeedItem> seen = new ArrayList<>();
        if (shown != null) {
            for (FeedItem item : shown) {
                MomComment comment = item.getComment();
                // Only plain moments carry over; ads, and moments the server sent again, do not.
                if (item.getItemType() == 1 && comment != null && comment.tMoment != null && !ids.contains(comment.tMoment.lMomId)) {
                    seen.add(item);
                }
            }
        }
        List<FeedItem> rows = new ArrayList<>(fresh);
        // The marker appears only when both groups have rows: fresh A, B over shown B, C and an ad
        // gives A, B, marker, C.
        if (!fresh.isEmpty() && !seen.isEmpty()) {
            rows.add(new FeedItem(7, null));
        }
        rows.addAll(seen);
        save(rows);
        return rows;
    }

    @Override
    public MomentListRsp getCacheData() {
        File file = getCacheFile();
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data;
            try {
                // The whole file is read into one array; read may return fewer bytes than asked,
                // hence the loop.
                data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
            MomentListRsp rsp = new MomentListRsp();
            rsp.readFrom(new JceInputStream(data));
            return rsp;
        } catch (Exception e) {
            // Any failure to read or decode gives null, as if no cache existed.
            return null;
        }
    }

    private void save(List<FeedItem> rows) {
        final MomentListRsp rsp = new MomentListRsp();
        rsp.vMomCom = new ArrayList<>();
        for (FeedItem item : rows) {
            // Only plain moment rows are kept, the first 60 in list order; ad rows and the marker
            // are dropped.
            if (item.getItemType() == 1 && item.getComment() != null && rsp.vMomCom.size() < MAX_CACHED) {
                rsp.vMomCom.add(item.getComment());
            }
        }
        File file = getCacheFile();
        if (file == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(rsp.toByteArray());
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // A failed write deletes the file, so a partial one is never decoded later.
            file.delete();
        }
    }

    private static File getCacheFile() {
        File dir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DATA);
        // With no cache directory, nothing is read or saved.
        return dir == null ? null : new File(dir, CACHE_FILE);
    }
}
