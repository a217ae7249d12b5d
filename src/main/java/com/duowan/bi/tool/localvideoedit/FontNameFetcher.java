/*
 * Looks up download URLs for a list of font names with one network-only request, then blocks the
 * current thread on a latch until FontNameCallback answers or three seconds pass. The callback
 * writes fontBeans and fetchSucceeded on another thread, and both fields are volatile so those
 * writes are seen here. The flag is reset before each request so that an earlier success cannot
 * carry over.
 */
package com.duowan.bi.tool.localvideoedit;

import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.proto.FontByNameRequest;
import com.funbox.lang.wup.CachePolicy;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class FontNameFetcher implements Function<List<String>, ObservableSource<ArrayList<LocalVideoItem>>> {
    final DisposableHolder holder;
    final List names;
    final String folder;
    volatile ArrayList<LocalVideoItem> fontBeans;
    volatile boolean fetchSucceeded;

    FontNameFetcher(DisposableHolder holder, List names, String folder) {
        this.holder = holder;
        this.names = names;
        this.folder = folder;
    }

    @Override
    public ObservableSource<ArrayList<LocalVideoItem>> apply(List<String> strings) throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        fetchSucceeded = false;
        FontByNameRequest req = new FontByNameRequest(strings);
        // The holder receives the latch and the request's hash code before the request is sent,
        // and the holder's own hash code is the first argument to ProtoRequest.create.
        holder.awaitLatch(latch);
        holder.consume(req.hashCode());
        ProtoRequest
                .create(holder.hashCode(), req)
                .execute(CachePolicy.ONLY_NET, new FontNameCallback(this,
                        latch, strings));
        // blocks until the callback answers or the timeout passes
        try {
            // After a timeout or an interrupt the flag is still false unless the callback has
            // already run, so the method throws and the Observable errors.
            latch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        if (!fetchSucceeded) {
            throw new Exception("get font name url list error");
        }
        return Observable.just(fontBeans);
    }
}
