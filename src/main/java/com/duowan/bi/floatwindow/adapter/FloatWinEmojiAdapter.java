/*
 * RecyclerView adapter for a four-column grid of DouTuHotImg cells, each sized from the display
 * width. Every bind attaches a fresh EmojiTouchListener that feeds touches into a GestureDetector.
 * A single tap posts a click delayed by the double-tap timeout. A long press shows a preview and
 * stops the parent from intercepting. A double tap asks the listener's doubleClick whether to keep
 * that pending click. ACTION_UP always cancels the preview and restores padding.
 */
package com.duowan.bi.floatwindow.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.ScreenUtil;
import com.dralavo.commonutil.util.LogUtil;

public class FloatWinEmojiAdapter extends BaseQuickAdapter<DouTuHotImg, FloatWinEmojiViewHolder> {

    private final int itemSize;
    private OnItemPreviewListener previewListener;

    public FloatWinEmojiAdapter(Context context) {
        super(R.layout.float_win_emoji_layout);

        // 减去外边距后分为四列
        itemSize = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(context, 50)) / 4;
    }

    @Override
    protected void convert(FloatWinEmojiViewHolder helper, DouTuHotImg item) {
        helper.setData(item,itemSize);

        // 设置预览回掉
        helper.getConvertView().setOnTouchListener(new
                                                           EmojiTouchListener(getRecyclerView(),item,helper.getLayoutPosition(),previewListener));
    }

    public static class EmojiTouchListener implements View.OnTouchListener {

        private RecyclerView recyclerView;
        private DouTuHotImg img;
        private int position;
        private View view;

        private OnItemPreviewListener previewListener;

        public EmojiTouchListener(RecyclerView recyclerView, DouTuHotImg img, int layoutPosition,
                                  OnItemPreviewListener previewListener) {
            this.img = img;
            // Converts the layout position into a column index. For example, position 6 gives
            // column 2.
            this.position = layoutPosition%4;
            this.recyclerView = recyclerView;
            this.previewListener = previewListener;
            gestureDetector = new GestureDetector(this.recyclerView.getContext(), new GestureListener());
        }

        private final int padding = DensityUtil2.dip2px(5);

        // 按压状态和预览接口
        @Override
        public boolean onTouch(View view,MotionEvent motionEvent) {
            // The touched view is saved here because the gesture callbacks receive only events,
            // and clickRunnable and the preview need the view.
            this.view = view;
            int action = motionEvent.getAction();
            LogUtil.log(action);
            boolean eventConsumed = gestureDetector.onTouchEvent(motionEvent);
            // ACTION_UP returns true whatever the detector says. It undoes the preview state even
            // when no preview was shown and lets the RecyclerView intercept touches again, so
            // scrolling resumes.
            if (action == MotionEvent.ACTION_UP) {
                // 取消预览操作
                if(previewListener != null) {
                    previewListener.cancelPreview();
                }

                view.setPadding(0, 0, 0, 0);
                recyclerView.requestDisallowInterceptTouchEvent(false);
                return true;
            }
            return eventConsumed;
        }

        private GestureDetector gestureDetector;
        class GestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * The click is delayed by the double tap timeout so that a following double tap can withdraw it.
             */
            Runnable clickRunnable = new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.performClick();
                    }
                }
            };
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                LogUtil.log("onSingleTapUp");
                recyclerView.requestDisallowInterceptTouchEvent(false);
                view.removeCallbacks(clickRunnable);
                // Clicking only after the double-tap timeout leaves room for onDoubleTap to remove
                // this runnable.
                view.postDelayed(clickRunnable, ViewConfiguration.getDoubleTapTimeout());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                LogUtil.log("onLongPress");
                // Stops the RecyclerView from treating the rest of the gesture as a scroll while
                // the preview is showing.
                recyclerView.requestDisallowInterceptTouchEvent(true);
                // 回掉预览
                if(previewListener != null)
                {
                    previewListener.imgPreview(view, img, position);
                }
                view.setPadding(padding, padding, padding, padding);
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                LogUtil.log("onDoubleTap");
                boolean onLongPress = true;
                if(previewListener != null) {
                    // If doubleClick returns true, the pending single-tap click is kept. If it
                    // returns false, or there is no listener, the click is withdrawn.
                    onLongPress = !previewListener.doubleClick(img);
                }
                if (onLongPress) {
                    view.removeCallbacks(clickRunnable);
                }
                return true;
            }
        };
    }

    public void setPreviewListener(OnItemPreviewListener listener) {
        this.previewListener = listener;
    }

    public interface OnItemPreviewListener {

        // 图片预览
        void imgPreview(View view, DouTuHotImg previewImg, int index);

        // 预览取消
        void cancelPreview();

        // 双击操作
        boolean doubleClick(DouTuHotImg img);
    }
}
