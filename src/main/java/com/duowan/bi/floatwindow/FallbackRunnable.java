/*
 * Main-thread step posted when overlay preparation fails; it closes the result page through
 * finishWithResult.
 */
package com.duowan.bi.floatwindow;

import android.app.Activity;

class FallbackRunnable implements Runnable {
    final OverlayPrepTask task;

    FallbackRunnable(OverlayPrepTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.finishWithResult(Activity.RESULT_CANCELED, false, null, null);
    }
}
