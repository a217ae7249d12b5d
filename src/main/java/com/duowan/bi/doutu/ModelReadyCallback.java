/*
 * A main-thread step after the model PNG is written. It launches the crop screen with the cache
 * directory, the model file and the decoded width.
 */
package com.duowan.bi.doutu;

class ModelReadyCallback implements Runnable {
    final ModelGenerateTask task;
    final int width;

    ModelReadyCallback(ModelGenerateTask task, int width) {
        this.task = task;
        this.width = width;
    }

    @Override
    public void run() {
        task.activity.startCropActivity(task.cacheDir, task.modelFile, this.width);
    }
}
