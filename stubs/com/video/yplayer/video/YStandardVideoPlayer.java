// Stand-in for the YPlayer video player library (not served): the player with its standard controls (start, full screen, back, title, thumbnail) over the layout getLayoutId() names.
package com.video.yplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.video.yplayer.VideoPlayerManager;
import com.video.yplayer.YVideoPlayer;
import com.video.yplayer.utils.NetworkUtils2;

public class YStandardVideoPlayer extends YVideoPlayer
        implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    protected ViewGroup view_surfaceContainer;
    protected ImageView view_startButton;
    protected ImageView view_fullscreenButton;
    protected ImageView view_backButton;
    protected TextView view_titleTextView;
    protected FrameLayout view_thumbContainer;
    private View thumbImageView;
    private boolean thumbPlay;

    public YStandardVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public YStandardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The layout shown under the controls; 0 for none. */
    public int getLayoutId() {
        return 0;
    }

    protected void init(Context context) {
        if (getLayoutId() != 0) {
            inflate(context, getLayoutId(), this);
        }
        view_surfaceContainer = new FrameLayout(context);
        view_thumbContainer = new FrameLayout(context);
        view_surfaceContainer.addView(view_thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(view_surfaceContainer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view_startButton = addControl(context, android.R.drawable.ic_media_play, Gravity.CENTER);
        view_fullscreenButton = addControl(context, android.R.drawable.ic_menu_crop, Gravity.BOTTOM | Gravity.END);
        view_backButton = addControl(context, android.R.drawable.ic_menu_revert, Gravity.TOP | Gravity.START);
        view_titleTextView = new TextView(context);
        addView(view_titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        view_startButton.setOnClickListener(this);
        view_fullscreenButton.setOnClickListener(this);
        view_surfaceContainer.setOnClickListener(this);
        view_surfaceContainer.setOnTouchListener(this);
    }

    private ImageView addControl(Context context, int icon, int gravity) {
        ImageView view = new ImageView(context);
        view.setImageResource(icon);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public ImageView getStartButton() {
        return view_startButton;
    }

    public ImageView getFullscreenButton() {
        return view_fullscreenButton;
    }

    public ImageView getBackButton() {
        return view_backButton;
    }

    public TextView getTitleTextView() {
        return view_titleTextView;
    }

    public View getThumbImageView() {
        return thumbImageView;
    }

    public void setThumbImageView(View thumbImageView) {
        view_thumbContainer.removeAllViews();
        this.thumbImageView = thumbImageView;
        if (thumbImageView != null) {
            if (thumbImageView.getParent() instanceof ViewGroup) {
                ((ViewGroup) thumbImageView.getParent()).removeView(thumbImageView);
            }
            view_thumbContainer.addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public boolean getThumbPlay() {
        return thumbPlay;
    }

    /** When true, a tap on the thumbnail starts the video. */
    public void setThumbPlay(boolean thumbPlay) {
        this.thumbPlay = thumbPlay;
    }

    /**
     * The library's player uses these four settings for orientation and locking in full screen.
     * This stub ignores all of them, so full screen here never rotates or locks.
     */
    public void setLockLand(boolean lockLand) {
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setNeedLockFull(boolean needLockFull) {
    }

    /** Asks before playing on mobile data; this plain player just plays. */
    public void showWifiDialog() {
        startPlay();
    }

    @Override
    protected void setState(int state) {
        super.setState(state);
        if (view_startButton != null) {
            view_startButton.setImageResource(state == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            view_thumbContainer.setVisibility(state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_ERROR
                    ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == view_fullscreenButton) {
            startWindowFullscreen(getContext(), true, true);
        } else if (v == view_startButton || (v == view_surfaceContainer && thumbPlay && currentState == CURRENT_STATE_NORMAL)) {
            clickStart();
        }
    }

    private void clickStart() {
        switch (currentState) {
            case CURRENT_STATE_PLAYING:
                int state = currentState;
                onVideoPause();
                if (callBack != null) {
                    callBack.onClickStop(url, state, objects);
                }
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                if (callBack != null) {
                    callBack.onClickResume(url, objects);
                }
                break;
            case CURRENT_STATE_PREPARING:
                break;
            default:
                if (URLUtil.isNetworkUrl(url) && !NetworkUtils2.isWifiConnected(getContext())
                        && !VideoPlayerManager.getInstance().isMobilePlayAllowed()) {
                    showWifiDialog();
                } else {
                    startPlay();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * This stub builds no seek bar, so these callbacks never fire and seek nothing. The library's
     * player seeks the video as the bar is dragged.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
