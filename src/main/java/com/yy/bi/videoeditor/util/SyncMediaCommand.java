/*
 * Runs a media command and blocks the caller until the listener reports end or error, returning
 * whether it ended normally.
 */
package com.yy.bi.videoeditor.util;

import com.ycloud.api.process.IMediaListener;
import com.ycloud.mediarecord.MediaBase;

import java.util.concurrent.CountDownLatch;

import tv.athena.klog.api.KLog;

public class SyncMediaCommand extends MediaBase {
    /**
     * 同步执行命令行
     *
     * @return 是否执行成功
     */
    public boolean runCmdSync(String command) {

        // A one-element array lets the anonymous listener write the result that this method
        // returns.
        final boolean[] success = {false};
        CountDownLatch countDownLatch = new CountDownLatch(1);
        this.setMediaListener(new IMediaListener() {
            @Override
            public void onEnd() {
                success[0] = true;
                countDownLatch.countDown();
            }

            @Override
            public void onProgress(float v) {

            }

            @Override
            public void onError(int i, String s) {
                KLog.error("NorMeiaBase", "syncExecCmd fail, errorCode:" + i + ", msg:" + s);
                success[0] = false;
                countDownLatch.countDown();
            }

            @Override
            public void onExtraInfo(int i, String s) {

            }
        });
        executeCmd(command);
        try {
            // Blocks until onEnd or onError counts down. If interrupted, the interrupt flag is
            // restored and the result seen so far is returned, which is false unless onEnd already
            // ran.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return success[0];
    }
}
