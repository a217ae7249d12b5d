/*
 * Picks the data source from the cache policy and hands each loaded response to the callback
 * through the executor, so any policy besides the two single-source ones delivers twice.
 */
package com.yy.network.wup;

import com.yy.network.util.CachePolicy;

class CacheNetRunnable implements Runnable {
    CachePolicy policy;
    ProtoCallback callback;
    WupExecutor executor;

    @Override
    public void run() {
        if (policy == CachePolicy.ONLY_CACHE) {
            executor.notifyCallback(callback, executor.loadFromCache());
        } else if (policy == CachePolicy.ONLY_NET) {
            executor.notifyCallback(callback, executor.loadFromNet());
        } else {
            // The cached result is delivered first and the network result second, both to the same
            // callback.
            executor.notifyCallback(callback, executor.loadFromCache());
            executor.notifyCallback(callback, executor.loadFromNet());

        }
    }


}
