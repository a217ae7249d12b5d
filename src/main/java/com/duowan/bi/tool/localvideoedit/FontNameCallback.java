/*
 * Handles the server reply to a font-by-name request for FontNameFetcher. It turns each result
 * into a LocalVideoItem, writes the list and a success flag into the fetcher, and releases the
 * latch the fetcher waits on. Every path through onResponse counts the latch down exactly once.
 */
package com.duowan.bi.tool.localvideoedit;

import com.duowan.bi.entity.GetFontByNameResult;
import com.duowan.bi.entity.GetFontByNameRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.FontByNameRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class FontNameCallback implements ProtoCallback2 {
    final FontNameFetcher outer;
    final CountDownLatch latch;
    final List names;

    FontNameCallback(FontNameFetcher outer, CountDownLatch latch, List names) {

        this.outer = outer;
        this.latch = latch;
        this.names = names;
    }

    @Override
    public void onResponse(ProtoResponse response) {
        // A reply that arrives after the holder was disposed is dropped and reported as a failure.
        if (outer.holder.isDisposed()) {
            outer.fetchSucceeded = false;
            latch.countDown();
            return;
        }
        if (response.resultCode == ResponseCode2.SUCCESS) {
            GetFontByNameRsp rsp = response.getResponse(FontByNameRequest.class);
            // Results are matched to names by index, so a reply whose length differs from the
            // fetcher's name list counts as a failure.
            if (null != rsp && rsp.size() == outer.names.size()) {
                outer.fontBeans = new ArrayList<>();
                for (int i = 0; i < rsp.size(); i++) {
                    GetFontByNameResult fontResult = rsp.get(i);
                    LocalVideoItem bean = new LocalVideoItem();
                    // fonts without a download result are marked as present and not queued
                    if (fontResult == null || fontResult.code == -1) {
                        bean.key = (String) names.get(i);
                        bean.description = outer.folder + File.separator + bean.key + ".ttf";
                        bean.selected = true;
                    } else if (isFontFileName((String) names.get(i))) {
                        bean.key = (String) names.get(i);
                        bean.cover = fontResult.font_path;
                        bean.description = outer.folder + File.separator + bean.key + ".ttf";
                        bean.selected = false;
                        outer.fontBeans.add(bean);
                    }
                }
                // Success is reported even when nothing was queued, and then fontBeans is an empty
                // list.
                outer.fetchSucceeded = true;
                latch.countDown();
                return;
            }
        }
        outer.fetchSucceeded = false;
        latch.countDown();
    }

    /**
     * Accepts a key only if key plus ".ttf" has no directory part: for "a/b", getName gives
     * "b.ttf", not "a/b.ttf", so the key fails; backslashes are rejected by a separate check.
     */
    private static boolean isFontFileName(String key) {
        String fileName = key + ".ttf";
        return new File(fileName).getName().equals(fileName) && fileName.indexOf('\\') < 0;
    }
}
