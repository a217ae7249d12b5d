/*
 * Shows a music item's download state as a text label, with a progress bar visible only while
 * downloading. setStatus takes one of five integer states and sets the bar's visibility and the
 * label's text, color and background for it. setProgress moves the bar. The view starts in state 0
 * once its layout is inflated.
 */
package com.yy.bimodule.music.widget;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yy.bimodule.music.R;

/**
 * 用于显示音乐下载/下载中/应用/重试/已使用等状态和下载进度的view
 *
 */
public class MusicDownloadProgressView extends FrameLayout {
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * The last value passed to setStatus, kept even when it is not one of the handled states.
     */
    private int status = 0;

    public MusicDownloadProgressView(@NonNull Context context) {
        this(context, null);
    }

    public MusicDownloadProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicDownloadProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so the layout is inflated and the initial state applied
        // however the view is created.
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.music_download_progress_layout, this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressText = (TextView) findViewById(R.id.progress_tv);
        setStatus(0);
    }

    /**
     * 设置当前状态
     *
     * @param status 各种状态
     */
    public void setStatus(int status) {
        this.status = status;

        // States by their resources: 0 download, 1 loading, 2 apply, 3 retry, 4 used; a value
        // outside 0 to 4 is stored but leaves the views as they were.
        switch (status) {
            case 0:
                progressBar.setVisibility(GONE);
                progressText.setVisibility(VISIBLE);
                progressText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffc02b));
                progressText.setText(R.string.music_download_progress_download);
                progressText.setBackgroundResource(R.drawable.music_download_progress_origin_corner_shaper);
                break;
            case 1:
                progressBar.setVisibility(VISIBLE);
                progressText.setVisibility(VISIBLE);
                progressText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                progressText.setText(R.string.music_download_progress_loading);
                // While loading, the label has a transparent background instead of a shape.
                progressText.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 2:
                progressBar.setVisibility(GONE);
                progressText.setVisibility(VISIBLE);
                progressText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffc02b));
                progressText.setText(R.string.music_download_progress_apply);
                progressText.setBackgroundResource(R.drawable.music_download_progress_origin_corner_shaper);
                break;
            case 3:
                progressBar.setVisibility(GONE);
                progressText.setVisibility(VISIBLE);
                progressText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff3333));
                progressText.setText(R.string.music_download_progress_retry);
                progressText.setBackgroundResource(R.drawable.music_download_progress_pink_corner_shaper);
                break;
            case 4:
                progressBar.setVisibility(GONE);
                progressText.setVisibility(VISIBLE);
                progressText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                progressText.setText(R.string.music_download_progress_used);
                progressText.setBackgroundResource(R.drawable.music_download_progress_origin_solid_corner_shaper);
                break;
            default:
                break;
        }
    }

    /**
     * 获取当前状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 下载状态下下载进度变化
     *
     * @param progress 当前进度
     */
    public void setProgress(int progress) {
        // Clamps to the 0 to 100 range, e.g. -5 becomes 0 and 150 becomes 100; the bar is updated
        // even in states where it is hidden.
        progress = Math.max(0, progress);
        progress = Math.min(100, progress);
        progressBar.setProgress(progress);
    }

}
