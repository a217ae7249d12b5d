/*
 * A news video player that shows a duration label over the cover and reports playback events.
 * Callers supply newsId, the cover total time and dataGetTime. onClick may hide the duration
 * label, lets the base class handle the click, then reportClick reads the resulting state.
 * Depending on that state it logs a play click, stamps a start time, or sends a ProtoReporter
 * record with the elapsed seconds. Releasing the seek bar reports the news id together with the
 * progress.
 */
package com.duowan.bi.common.video;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.proto.request.ProtoReporter;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.TimeUtils;
import com.duowan.bi.view.ConfirmDialog2;
import com.funbox.lang.utils.NetUtils;
import com.video.yplayer.VideoPlayerManager;
import com.video.yplayer.video.YStandardVideoPlayer;

public class BiStandardVideoPlayer extends YStandardVideoPlayer {

    /**
     * Looked up only in the two-argument constructor; the one-argument constructor leaves it null,
     * hence the null checks below.
     */
    private TextView totalTimeView;
    private int coverTotalTime;

    private int dataGetTime;
    private long newsId;

    public BiStandardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        totalTimeView = (TextView) findViewById(R.id.total_time_tv);
    }

    public BiStandardVideoPlayer(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bi_video_layout_standard;
    }

    @Override
    public void showWifiDialog() {
        ConfirmDialog2 confirmDialog = new ConfirmDialog2(AppContextHolder.getActivityContext(getContext()));
        confirmDialog.setMessage("当前处于2G/3G/4G网络，继续播放会产生流量费用，是否继续").setPositiveText("继续播放").setNegativeText("取消");
        confirmDialog.setButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {//yes
                    VideoPlayerManager.getInstance().setMobileNetPlayAllowed(true);
                    dialog.dismiss();
                    startPlay();
                    return;
                }
                if (which == 0) {//no
                    dialog.dismiss();
                }

            }
        });
        confirmDialog.show();
    }

    /**
     * Stamped when a start or fullscreen click leaves currentState at 1, and read when a later
     * click leaves it at 5.
     */
    private long startTime;//开始播放时间

    private void reportClick(View v) {
        // Called after super.onClick, so currentState here is the state the base class moved to;
        // only the start and fullscreen buttons are counted.
        if (view_startButton == v || view_fullscreenButton == v) {
            if (currentState == 1 || currentState == 7) {
                ReportEventCall.reportEventWithContent("NewsVideoPlayClick", String.valueOf(newsId));
            }

            if (currentState == 1)
                startTime = System.currentTimeMillis();
            if (currentState == 5) {
                long time = System.currentTimeMillis() - startTime;//播放耗时
                // Elapsed milliseconds become whole seconds by integer division; for example 65400
                // ms is reported as 65.
                ProtoReporter.report(new ProtoReporter(newsId, coverTotalTime, (int) (time / 1000L), dataGetTime));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tested against the state before the click is handled; the label is hidden only when the
        // network type is not NULL.
        if ((currentState == 0 || currentState == 7)
                && !NetUtils.NetType.NULL.equals(NetUtils.getNetType())) {
            if (totalTimeView != null) totalTimeView.setVisibility(View.GONE);
        }
        super.onClick(v);
        reportClick(v);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        // The content is the news id alone when seekBar is null, otherwise id and progress joined
        // by a dash; for example id 42 at progress 30 gives "42-30".
        String newseventContee = String.valueOf(newsId);
        if (null != seekBar) {
            newseventContee += "-" + seekBar.getProgress();
        }
        ReportEventCall.reportEventWithContent("videoProgressTackingTouchStop", newseventContee);
    }

    public void setCoverTotalTime(int totalTime) {
        String totalTimeString = "";
        // Stored even when zero or negative, so the report sends whatever was passed in.
        coverTotalTime = totalTime;
        if (totalTime > 0) {
            // A total of zero or less leaves the text empty. For a positive total, the value is
            // multiplied by 1000 before formatting.
            totalTimeString = TimeUtils.formatDuration(totalTime * 1000);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTimeString);
            // Visible only when there is text and currentState is 0; otherwise hidden.
            totalTimeView.setVisibility(!TextUtils.isEmpty(totalTimeString) && currentState == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void setDataGetTime(int dataGetTime) {
        this.dataGetTime = dataGetTime;
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;
    }
}
