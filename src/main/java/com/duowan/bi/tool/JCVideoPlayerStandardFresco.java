package com.duowan.bi.tool;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The preview player of a video material (old screen): the cover (a Fresco picture) with a play
 * button until a video is set up, then the video, playing by itself and looping. Tapping the
 * video pauses or resumes it. The play button asks the host first (setVideoCheckOnclick): the
 * host checks the network and permissions, fetches the video and sets it up.
 */
public class JCVideoPlayerStandardFresco extends FrameLayout implements View.OnClickListener {
    private final VideoView videoView;
    private final SimpleDraweeView thumbView;
    private final ImageView playButton;
    private final TextView titleView;
    private OnClickListener videoCheckListener;
    private String videoUrl;

    public JCVideoPlayerStandardFresco(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandardFresco(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        thumbView = new SimpleDraweeView(context);
        thumbView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(playButton, new LayoutParams(size, size, Gravity.CENTER));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = size / 4;
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        playButton.setOnClickListener(this);
        videoView.setOnClickListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                thumbView.setVisibility(GONE);
                playButton.setVisibility(GONE);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showCover();
                return true;
            }
        });
    }

    /** The cover shown until the video plays. */
    public void setThumbImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            thumbView.setImageURI(Uri.parse(url));
        }
    }

    /** Asked before anything plays; the host sets the video up when it may play. */
    public void setVideoCheckOnclick(OnClickListener listener) {
        this.videoCheckListener = listener;
    }

    /**
     * Plays a video (an address or a file path).
     *
     * @param objects objects[0], if a text, is the title shown over the video
     */
    public void setUp(String url, Object[] objects) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        videoUrl = url;
        titleView.setText(objects != null && objects.length > 0 && objects[0] instanceof CharSequence ? (CharSequence) objects[0] : "");
        Uri uri = url.startsWith("/") ? Uri.fromFile(new java.io.File(url)) : Uri.parse(url);
        videoView.setVideoURI(uri);
    }

    /** Stops the video; the cover and play button come back. */
    public void release() {
        videoView.stopPlayback();
        videoUrl = null;
        showCover();
    }

    private void showCover() {
        thumbView.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == videoView) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(VISIBLE);
            } else if (videoUrl != null && thumbView.getVisibility() != VISIBLE) {
                videoView.start();
                playButton.setVisibility(GONE);
            }
            return;
        }
        if (videoUrl != null && thumbView.getVisibility() != VISIBLE) {
            videoView.start();
            playButton.setVisibility(GONE);
        } else if (videoCheckListener != null) {
            videoCheckListener.onClick(this);
        }
    }
}
