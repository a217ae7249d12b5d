/*
 * Receives the reply to a video source request, stores the result and a success flag in
 * VideoSourceFetcher, and releases the latch it waits on; each of the three paths counts down
 * exactly once.
 */
package com.duowan.bi.tool.localvideoedit;

import com.duowan.bi.entity.GetVideoSourceResult;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.VideoSourceRequest;

import java.util.concurrent.CountDownLatch;

class VideoSourceCallback implements ProtoCallback2 {
    final VideoSourceFetcher outer;
    final CountDownLatch latch;

    VideoSourceCallback(VideoSourceFetcher outer, CountDownLatch latch) {
        this.outer = outer;
        this.latch = latch;
    }

    @Override
    public void onResponse(ProtoResponse response) {
        // A reply that arrives after the holder is disposed counts as a failure.
        if (outer.holder.isDisposed()) {
            outer.fetchSucceeded = false;
            latch.countDown();
            return;
        }
        if (response.resultCode == ResponseCode2.SUCCESS) {
            GetVideoSourceResult rsp = response.getResponse(VideoSourceRequest.class);
            // A success code with no parsed body is still a failure.
            if (null != rsp) {
                outer.videoSource = rsp;
                outer.fetchSucceeded = true;
                latch.countDown();
                return;
            }
        }
        outer.fetchSucceeded = false;
        latch.countDown();
    }
}
