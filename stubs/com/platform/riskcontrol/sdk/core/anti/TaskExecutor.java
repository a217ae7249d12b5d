// Stand-in for the risk-control SDK (not served): the background executor RiskImpl runs its tasks on.
package com.platform.riskcontrol.sdk.core.anti;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class TaskExecutor {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "risk-task");
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
