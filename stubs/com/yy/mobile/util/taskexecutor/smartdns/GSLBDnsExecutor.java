// Replacement for the YY mobile HTTP DNS executor (not served), written from its callers: the thread pool the GSLB SDK runs its lookups on.
package com.yy.mobile.util.taskexecutor.smartdns;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs tasks on up to four daemon threads that end after a minute idle. */
public class GSLBDnsExecutor implements Executor {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private final ThreadPoolExecutor pool;

    public GSLBDnsExecutor() {
        pool = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread thread = new Thread(r, "gslb-dns-" + COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        pool.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
