package com.bi.minivideo.main.music.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bi.basesdk.image.YYImageUtils;
import com.bi.minivideo.main.R;
import com.bi.baseui.widget.progressbar.RoundProgressbarWithProgress;
import com.bi.minivideo.main.music.core.IMusicStoreClient;

/**
 * 歌曲封面的展示以及进度条展示
 */

public class MusicConverContainerLayout extends RelativeLayout {

    private Context context;
    private boolean ready;
    private RelativeLayout firstContainer;
    private ImageView coverView;              // 圆形头像封而
    private ImageView tapeView;               // 磁带图片
    private ImageView diskView;               // 唱盘图片
    private ImageView playView;               // 3个状态: 默认，播放， 暂停
    private ProgressBar loadingProgress;      // 歌曲加载的时候进度条
    RoundProgressbarWithProgress roundProgressbar; // 歌曲播放的时候进度条


    private String coverUrl;

    private int childLeftOffset;             // 唱盘平移动画的位移
    private int musicType;                   // 唱片种类

    private Animator offsetAnimator;
    private Animator rotateAnimator;


    public MusicConverContainerLayout(Context context) {
        this(context, null);
    }

    public MusicConverContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicConverContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        ready = false;
        LayoutInflater.from(context).inflate(R.layout.layout_music_conver_container, this);

        final TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable
                .MusicConverContainerLayout, 0, 0);
        try {
            childLeftOffset = attrArray.getDimensionPixelSize(R.styleable.MusicConverContainerLayout_child_left_offset, 15);
            musicType = attrArray.getInt(R.styleable.MusicConverContainerLayout_musicType, 1);
        } finally {
            attrArray.recycle();
        }
    }

    public void updatePlayState(String coverUrl, int play_state, IMusicStoreClient.PlayState state) {
        if (!ready) {
            return;
        }
        cancelAnimations();
        if(musicType == 1){
            tapeView.setVisibility(View.INVISIBLE);
        }
        diskView.setVisibility(View.INVISIBLE);
        if (play_state == 2 && (state == IMusicStoreClient.PlayState.PLAY)) {
            playView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.setIndeterminate(false);
            loadingProgress.setIndeterminate(true);
        } else if (state == IMusicStoreClient.PlayState.NORMAL) {
            playView.setVisibility(View.VISIBLE);
            playView.setImageLevel(0);
            loadingProgress.setVisibility(View.GONE);
        } else if (state == IMusicStoreClient.PlayState.PLAY) {
            playView.setVisibility(View.VISIBLE);
            tapeView.setVisibility(View.VISIBLE);
            diskView.setVisibility(View.VISIBLE);
            playView.setImageLevel(1);
            loadingProgress.setVisibility(View.GONE);
            startTapeAnimation();
        } else if (state == IMusicStoreClient.PlayState.STOP) {
            playView.setVisibility(View.VISIBLE);
            playView.setImageLevel(0);
            loadingProgress.setVisibility(View.GONE);
        } else {
            playView.setVisibility(View.VISIBLE);
            playView.setImageLevel(0);
            loadingProgress.setVisibility(View.GONE);
        }
        if (!coverUrl.equals(this.coverUrl)) {
            this.coverUrl = coverUrl;
            YYImageUtils.loadImage(coverUrl, coverView, R.drawable.video_shoot_music_cover_big);
        }
    }

    private void startTapeAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(-childLeftOffset, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                diskView.setTranslationX(value);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(diskView, "rotation", 0f, 360f);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setRepeatCount(Animation.INFINITE);
                rotateAnimator.setDuration(33 * 60);
                rotateAnimator.start();
                MusicConverContainerLayout.this.rotateAnimator = rotateAnimator;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration(580);
        valueAnimator.start();
        offsetAnimator = valueAnimator;
    }

    private void cancelAnimations() {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
            offsetAnimator = null;
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstContainer = (RelativeLayout) findViewById(R.id.music_first_container);
        coverView = (ImageView) findViewById(R.id.music_conver);
        playView = (ImageView) findViewById(R.id.musicPlay);
        roundProgressbar = (RoundProgressbarWithProgress) findViewById(R.id.roundProgressbarWithProgress);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        tapeView = (ImageView) findViewById(R.id.music_conver_tape);
        diskView = (ImageView) findViewById(R.id.music_conver_disk);
        // layout finished
        ready = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The disk shows only while playing: a playing cover turns again when it comes back.
        if (ready && diskView.getVisibility() == View.VISIBLE && offsetAnimator == null && rotateAnimator == null) {
            startTapeAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The endless rotation would otherwise keep running, and the view with it, once off the window.
        cancelAnimations();
        super.onDetachedFromWindow();
    }

}
