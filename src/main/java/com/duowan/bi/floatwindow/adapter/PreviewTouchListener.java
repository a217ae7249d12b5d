/*
 * Turns a face-cell press held for 600 ms into a preview. DOWN schedules a reused PreviewRunnable,
 * which calls the adapter's previewListener and insets the cell by 5dp. Any action other than DOWN
 * or MOVE removes the pending run and tells the listener to cancel. If the preview had shown, it
 * also drops the inset and consumes the event, so the cell's own click handling does not run.
 */
package com.duowan.bi.floatwindow.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.floatwindow.view.FloatWinFaceDtItemLayout;
import com.duowan.bi.view.DensityUtil2;

/**
 * 按住预览事件监听器
 */
class PreviewTouchListener implements View.OnTouchListener {
    private PreviewRunnable pendingRunnable;

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (pendingRunnable == null) {
                    pendingRunnable = new PreviewRunnable();
                }
                // The cast limits this listener to FloatWinFaceDtItemLayout views.
                FloatWinFaceDtItemLayout faceView = ((FloatWinFaceDtItemLayout) v);
                pendingRunnable.colIndex = faceView.getColIndex();
                pendingRunnable.targetView = v;
                pendingRunnable.hotImg =faceView.getData();

                pendingRunnable.previewShown = false;
                v.postDelayed(pendingRunnable, 600);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                // pendingRunnable exists only after a DOWN, so this branch relies on a DOWN having
                // come first.
                v.removeCallbacks(pendingRunnable);
                if (adapter.previewListener != null) {
                    adapter.previewListener.cancelPreview();
                }
                if (pendingRunnable.previewShown) {  //预览情况下
                    result = true;
                    v.setPadding(0, 0, 0, 0);
                }
                break;
        }
        return result;
    }

    /**
     * Must be set before touches arrive, since both the release branch and the runnable read its
     * previewListener.
     */
    FloatWinFaceDtAdapter adapter;

    class PreviewRunnable implements Runnable {

        public View targetView;
        public DouTuHotImg hotImg;
        public boolean previewShown = false;
        public int colIndex = 0;
        private final int paddingPx;

        public PreviewRunnable () {
            paddingPx = DensityUtil2.dip2px(5f);
        }

        @Override
        public void run() {
            if (adapter.previewListener != null) {
                adapter.previewListener.imgPreview(targetView, hotImg, colIndex);
            }
            previewShown = true; //标志预览已触发
            targetView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        }
    }
}
