/*
 * A main-thread step for when model generation throws. It ends FaceSelectActivity with
 * RESULT_FAILED, fromSelect true and the current image path.
 */
package com.duowan.bi.doutu;

import com.duowan.bi.ebevent.CropResultEvent;

class ModelFailCallback implements Runnable {
    final ModelGenerateTask task;

    ModelFailCallback(ModelGenerateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.finishWithEvent(CropResultEvent.RESULT_FAILED, true, task.activity.imagePath, null);
    }
}
