/*
 * A video player view that can be made to ignore touches and that skips the mobile-data prompt
 * when the recorded URL is a local file that exists. playUrl stores the URL and then calls setUp.
 * showWifiDialog later reads that stored URL to choose between playing at once and asking the
 * user. The dialog's confirm button sets a flag on the shared VideoPlayerManager and then starts
 * playback.
 */
package com.duowan.bi.common.video;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;

import com.duowan.bi.R;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.ConfirmDialog2;
import com.video.yplayer.VideoPlayerManager;
import com.video.yplayer.video.YStandardVideoPlayer;

import java.io.File;

public class BiSimpleVideoPlayer extends YStandardVideoPlayer {

    private boolean touchable = true;
    /**
     * Set only by playUrl, so it stays null if setUp is called directly; showWifiDialog then falls
     * through to the dialog.
     */
    private String videoUrl;


    public BiSimpleVideoPlayer(Context context) {
        super(context);
    }

    public BiSimpleVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When disabled, returns false without calling the base handler, so the event is not
        // consumed here.
        if (touchable) {
           return super.onTouch(v, event);
        }
        return false;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        // Clickability is toggled as well because the flag only gates onTouch; click listeners on
        // these three views would still fire otherwise.
        view_startButton.setClickable(touchable);
        view_fullscreenButton.setClickable(touchable);
        view_surfaceContainer.setClickable(touchable);
    }

    @Override
    public void showWifiDialog() {
        // 本地已存在的文件直接播放，无需提示流量
        if (!URLUtil.isNetworkUrl(videoUrl) && videoUrl != null && new File(videoUrl).exists()) {
            startPlay();
            return;
        }

        ConfirmDialog2 confirmDialog = new ConfirmDialog2(AppContextHolder.getActivityContext(getContext()));
        confirmDialog.setMessage("当前处于2G/3G/4G网络，继续播放会产生流量费用，是否继续").setPositiveText("继续播放").setNegativeText("取消");
        confirmDialog.setButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {//yes
                    // The flag is set on the shared manager instance, not on this view.
                    VideoPlayerManager.getInstance().setMobileNetPlayAllowed(true);
                    dialog.dismiss();
                    startPlay();
                } else if (which == 0) {//no
                    dialog.dismiss();
                }
            }
        });
        confirmDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.bi_simple_video_layout;
    }

    public boolean playUrl(String url, boolean isCache, Object... objects) {
        videoUrl = url;
        // The URL is stored before setUp so showWifiDialog can inspect it; null is passed as
        // setUp's third argument.
        return setUp(url, isCache, null, objects);
    }

}
