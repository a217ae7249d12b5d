/*
 * Fetches the download info for one video resource with a network-only request, blocking the
 * calling thread for up to three seconds on a latch that VideoSourceCallback releases.
 */
package com.duowan.bi.tool.localvideoedit;

import com.duowan.bi.entity.GetVideoSourceResult;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.proto.VideoSourceRequest;
import com.funbox.lang.wup.CachePolicy;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class VideoSourceFetcher implements Function<String, ObservableSource<GetVideoSourceResult>> {
    volatile boolean fetchSucceeded;
    final String url;
    final long version;
    final DisposableHolder holder;
    volatile GetVideoSourceResult videoSource;

    VideoSourceFetcher(String url, long version, DisposableHolder holder) {
        this.url = url;
        this.version = version;
        this.holder = holder;
    }

    @Override
    public ObservableSource<GetVideoSourceResult> apply(String dummy) throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        // The flag is reset on each call so that a success from an earlier apply cannot be
        // mistaken for this one.
        fetchSucceeded = false;
        VideoSourceRequest videoSourceRequest = new VideoSourceRequest(url, version);
        // The holder is given the latch and the request's hash before sending, and the holder's
        // own hash is passed to ProtoRequest.create.
        holder.awaitLatch(latch);
        holder.consume(videoSourceRequest.hashCode());
        ProtoRequest
                .create(holder.hashCode(), videoSourceRequest)
                .execute(CachePolicy.ONLY_NET, new VideoSourceCallback(this, latch));
        // blocks until the callback answers or the timeout passes
        try {
            latch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // A timeout, an interrupt or a failed reply leaves the flag false unless the callback has
        // already succeeded, and then the Observable errors.
        if (!fetchSucceeded) {
            throw new Exception("get video source url  error");
        }
        return Observable.just(videoSource);
    }
}
