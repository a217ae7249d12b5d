package com.duowan.bi.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.duowan.bi.biz.comment.utils.OneKeyMakingTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.utils.TaskExecutor;

import java.io.File;

/**
 * A sticker being made with a text: given its task (setTaskInfo) it makes the picture in the
 * background and shows it; the listener hears the made item.
 */
public class DouTuMakingDraweeView extends SimpleDraweeView {

    public interface OnResultListener {
        void onResult(OneKeyMakingTask.KeyMakingItem result);
    }

    private OneKeyMakingTask.KeyMakingItem taskInfo;
    private OneKeyMakingTask task;
    private OnResultListener listener;

    public DouTuMakingDraweeView(Context context) {
        super(context);
    }

    public DouTuMakingDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    public OneKeyMakingTask.KeyMakingItem getTaskInfo() {
        return taskInfo;
    }

    /**
     * Starts making the item's picture (a running one for another item is cancelled).
     */
    public void setTaskInfo(OneKeyMakingTask.KeyMakingItem item) {
        if (task != null) {
            task.cancel();
            task = null;
        }
        taskInfo = item;
        if (item == null) {
            return;
        }
        task = new OneKeyMakingTask(getResources(), item);
        task.setListener(new OneKeyMakingTask.OnResultListener() {
            @Override
            public void onResult(OneKeyMakingTask.KeyMakingItem made) {
                if (made != null && made.localPath != null) {
                    setImageURI(Uri.fromFile(new File(made.localPath)));
                }
                if (listener != null) {
                    listener.onResult(made);
                }
            }

            @Override
            public void onFailed(OneKeyMakingTask.KeyMakingItem failed, String msg) {
            }
        });
        TaskExecutor.execute(task);
    }
}
