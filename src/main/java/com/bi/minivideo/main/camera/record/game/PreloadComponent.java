/*
 * Shows a loading overlay with a progress bar while expression materials or music are prepared for
 * recording, then animates it away. start fills pendingIds with the material ids, shows overlay
 * type 1 and runs a simulated counter on an io thread. Sly finish, error and removal events raise
 * loadProgress to at least 94, so the counter soon reaches 100 and hides the overlay. prepareMusic
 * either posts cached music info or downloads it under overlay type 2 with real progress. attach
 * must run before start or prepareMusic, because it creates expressionRecord and recordLoader and
 * subscribes to Sly; detach unsubscribes.
 */
package com.bi.minivideo.main.camera.record.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.baseapi.record.entrance.RecordGameParam;
import com.bi.basesdk.util.DisplayUtils;
import com.bi.basesdk.util.NetworkUtils;
import com.bi.baseui.utils.ToastUtil;
import com.bi.baseui.widget.progressbar.HorizontalProgressbarWithProgress;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.entry.ExpressionRecord;
import com.bi.minivideo.main.camera.record.game.entry.MusicRecordLoader;
import com.bi.minivideo.main.camera.record.game.event.AutoDownloadMusicEvent;
import com.bi.minivideo.main.camera.record.game.event.AutoSelectEmptyEvent;
import com.bi.minivideo.main.camera.record.game.event.DownloadErrorEvent;
import com.bi.minivideo.main.camera.record.game.event.DownloadErrorEvent2;
import com.bi.minivideo.main.camera.record.game.event.DownloadFinishEvent;
import com.bi.minivideo.main.camera.record.game.event.DownloadStartEvent;
import com.bi.minivideo.main.camera.record.game.event.ExpressionClearedEvent;
import com.bi.minivideo.main.camera.record.game.event.HideLoadingEvent;
import com.bi.minivideo.main.camera.record.game.event.MusicDownloadProgressEvent;
import com.bi.minivideo.main.camera.record.game.event.PreLoadComponeHideEvent;
import com.bi.minivideo.main.camera.record.game.event.PreLoadComponeShowEvent;
import com.bi.minivideo.main.camera.record.game.event.PreloadShowEvent;
import com.bi.minivideo.main.camera.record.game.preload.ExpressionRecordPresenter;
import com.bi.musicstore.music.MusicItem;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.klog.api.KLog;

public class PreloadComponent {

        /**
         * Inflated from viewStub on the first show, so it and the child views stay null until
         * then.
         */
        private View container;

        private View background;

        private View downloadView;

        private ImageView closeButton;

        private HorizontalProgressbarWithProgress progressBar;

        /**
         * Latest value from updateProgress; progressUpdater reads it when it runs, so a queued
         * post shows the newest value.
         */
        private int progress;

        private ViewStub viewStub;

        private ExpressionRecordPresenter presenter;

        private ExpressionRecord expressionRecord;
        private MusicRecordLoader recordLoader;

        private int screenWidth = 0, screenHeight = 0;

        /**
         * Runs on the UI thread through progressBar.post, so callers never touch the view
         * directly.
         */
        Runnable progressUpdater = new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        };
        /**
         * True from show until hide runs its animation; hide skips the animation when it is false.
         */
        private boolean showing = false;
        /**
         * Cleared by resetDownloadState and set by the close button; read by the hide animation
         * and the background click.
         */
        private volatile boolean downloading = false;

        public PreloadComponent(ViewStub viewStub) {
            this.viewStub = viewStub;
            screenWidth = DisplayUtils.getScreenHeight(BasicConfig.getInstance().getAppContext());
            screenHeight = DisplayUtils.getScreenWidth(BasicConfig.getInstance().getAppContext());

            int targetX = screenWidth + DisplayUtils.dpToPx(100, BasicConfig.getInstance().getAppContext());

            targetX = (targetX) / 2;

            // Half of what is left after subtracting 120dp, e.g. 1080 px with 120dp = 360 px at 3x
            // density gives 360; show moves downloadView back here when the overlay is reused.
            this.targetX = (screenHeight - DisplayUtils.dpToPx(120, BasicConfig.getInstance().getAppContext())) / 2f;
            targetY = (screenWidth - DisplayUtils.dpToPx(80, BasicConfig.getInstance().getAppContext())) / 2f;
        }

        /**
         * 过程中下载失败
         */
        @MessageBinding
        public void onDownloadErr(DownloadErrorEvent err) {
            Log.e("PreloadComponent", "onDownloadErr=====event loading error==============");
            // An error ends the wait only when exactly one id is pending; with several ids
            // pending, the map and the progress are left as they are.
            if (pendingIds.size() == 1) {
                pendingIds.clear();
                //下载失败，当作结束处理
                synchronized (this) {
                    // Math.max keeps progress from going back, and 94 lets the simulation loop
                    // count on to 100 and complete, which hides the overlay; the lock matches the
                    // increment in the loop.
                    loadProgress = Math.max(loadProgress, 94);
                }
            }
        }

        /**
         * 是否下架了
         */
        @MessageBinding
        public void onExpressionUnderCarriage(AutoSelectEmptyEvent event) {
            KLog.info("PreloadComponent", " sticker staonExpressionUnderCarriage");
            // Unlike a download error, removal clears every pending id regardless of how many
            // there are.
            pendingIds.clear();
            //素材已下架，当作结束处理
            synchronized (this) {
                loadProgress = Math.max(loadProgress, 94);
            }
            ToastUtil.showToast(R.string.effect_removed, Toast.LENGTH_SHORT);
            // Posted after the toast so that other parts can drop the removed material.
            Sly.Companion.postMessage(new ExpressionClearedEvent());
        }

        @MessageBinding
        public void onFinishDown(DownloadFinishEvent event) {
            if (event == null || event.gameItem == null) {
                return;
            }
            Log.e("PreloadComponent", "onFinishDown=====" + event.gameItem.id + " " + event.info);
            // Removing an id that is not pending has no effect; once the last one is removed,
            // progress jumps to 94.
            pendingIds.remove(event.gameItem.id);
            if (pendingIds .size() == 0) {
                synchronized (this) {
                    loadProgress = Math.max(loadProgress, 94);
                }
            }
        }

        /**
         * Called at every end of simulated or music progress; disables the close button and marks
         * the download as no longer running.
         */
        private void resetDownloadState() {
            if (closeButton != null) {
                closeButton.setClickable(false);
            }
            downloading = false;
        }

        /**
         * 1 for material loading started by start, 2 for music download; set by show and read by
         * the hide animation and the background click.
         */
        private int showType = 1;

        private void runHideAnimation() {

            int targetX, targetY;

            // Before the first show the views are not inflated, so there is nothing to animate.
            if (downloadView == null || background == null) return;

            targetY = screenWidth - DisplayUtils.dpToPx(52f, BasicConfig.getInstance().getAppContext());
            MLog.info("PreloadComponent", "final Y:" + targetY);
            // Type 2 flies the view towards the right, 100dp in from the edge; type 1 flies it to
            // the left edge, both down to 52dp above the bottom.
            if(showType == 2){
                targetX = screenHeight - DisplayUtils.dpToPx(100f, BasicConfig.getInstance().getAppContext());
            }else {
                targetX = 0;
            }

            AnimatorSet animatorSet = new AnimatorSet();

            ObjectAnimator jumpAnimator = ObjectAnimator.ofFloat(downloadView, View.X, targetX);
            ObjectAnimator speedEnlargeAnimator = ObjectAnimator.ofFloat(downloadView, View.Y, targetY);
            ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(downloadView, View.SCALE_X, 0.4f);
            ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(downloadView, View.SCALE_Y, 0.4f);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(downloadView, View.ALPHA, 0f);
            // All five run together for 400 ms, shrinking the view to 40% while it fades out, so a
            // later show must reset these properties.
            animatorSet.play(jumpAnimator).with(speedEnlargeAnimator).with(scaleAnimator).with(scaleAnimatorY).with(alphaAnim);
            animatorSet.setDuration(400);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Type 1 always removes the container; type 2 keeps it visible while
                    // downloading is true. The cancel path does the same, so an interrupted
                    // animation still ends in the same state.
                    if (showType == 1 || !downloading) {
                        if (container != null) {
                            container.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (showType == 1 || !downloading) {
                        if (container != null) {
                            container.setVisibility(View.GONE);
                        }
                    }
                }
            });
            animatorSet.start();
            // The background fades over 500 ms, outlasting the 400 ms view animation.
            background.animate().alpha(0f).setDuration(500).setListener(null);

        }

        /**
         * position the download view is reset to when shown again
         */
        private float targetX = 0;
        private float targetY = 0;

        /**
         * Expects show to have inflated background and downloadView first.
         */
        private void runShowAnimation() {
            background.setAlpha(0f);
            background.animate().alpha(1f).setDuration(500).setListener(null);

            ViewPropertyAnimator alphaAnimator = downloadView.animate().alpha(1).setListener(null);
            alphaAnimator.setDuration(100);
            {
                // When hide arrives mid-animation, endAnimPending makes the next frame finish the
                // fade at once instead of waiting out the 100 ms.
                alphaAnimator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (endAnimPending) {
                            endAnimPending = false;
                            MLog.info("PreloadComponent", "animation.end()");
                            animation.end();
                        }
                    }
                });
            }
            alphaAnimator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    // Runs the hide that was deferred because it came in while the show animation
                    // was running.
                    if (shouldHide) {
                        MLog.info("PreloadComponent", "onAnimationEnd shouldHide");
                        hide();
                    }
                }
            });
        }

        /**
         * Handshake flags: hide sets endAnimPending and shouldHide while animating is true, and
         * the show animation's listeners consume them.
         */
        private boolean endAnimPending = false, animating = false, shouldHide = false;

        /**
         * Keys are the material ids from start whose download has not yet finished.
         */
        private HashMap<Integer, Boolean> pendingIds = new HashMap<>();
        /**
         * 滚动条当前进度
         */
        private volatile int loadProgress = 0;

        private DisposableObserver<Integer> progressObserver;

        /**
         * Counts from 1 to 99, sleeping 110 ms and emitting on multiples of 5 and 20 ms otherwise;
         * untouched, that is 19 × 110 + 80 × 20 ≈ 3.7 s. From 94 it needs only 94, 95 and 96–99,
         * about 0.2 s.
         */
        private void startProgressSimulation() {
            Observable<Integer> observable = Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    loadProgress = 1;
                    loadProgress = 1;
                    while (loadProgress < 100 && !emitter.isDisposed()) {
                        if (loadProgress % 5 == 0) {
                            try {
                                Thread.sleep(110);
                            } catch (InterruptedException e) {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(e);
                                }
                            }
                            emitter.onNext(loadProgress);
                        } else {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(e);
                                }
                            }
                        }
                        synchronized (PreloadComponent.this) {
                            loadProgress = loadProgress + 1;
                        }
                    }
                    emitter.onComplete();
                }
            });
            DisposableObserver<Integer> observer = new DisposableObserver<Integer>() {
                @Override
                public void onNext(Integer t) {
                    Log.d("BackgroundActivity", "onNext=" + t);
                    updateProgress(t);
                }

                @Override
                public void onError(Throwable e) {
                    Log.d("BackgroundActivity", "onError=" + e);
                    resetDownloadState();
                    // If the overlay is already hidden, the container is removed directly; hide
                    // then still posts its two events but returns before animating.
                    if (!showing) {
                        if (container != null) container.setVisibility(View.GONE);
                    }
                    hide();
                    ToastUtil.showToast("effect loading fail", Toast.LENGTH_SHORT);
                }

                @Override
                public void onComplete() {
                    Log.d("BackgroundActivity", "onComplete");
                    resetDownloadState();
                    if (!showing) {
                        if (container != null) container.setVisibility(View.GONE);
                    }
                    hide();
                }

            };
            // Disposing the previous observer makes its emitter report disposed, which stops the
            // older loop, so only one simulation drives the bar.
            if (progressObserver != null) {
                progressObserver.dispose();
            }
            progressObserver = observer;
            // The busy loop runs on an io thread while progress and completion callbacks run on
            // the main thread.
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }

        /**
         * Stops the simulation, queued progress posts and the record listener; the Sly
         * subscription is left to detach.
         */
        public void release() {
            if (progressObserver != null) {
                progressObserver.dispose();
            }
            if (progressBar != null) {
                progressBar.removeCallbacks(progressUpdater);
            }
            if (expressionRecord != null) {
                expressionRecord.clearListener();
            }
        }

        /**
         * Posts both show events on every call, even when viewStub is null; in that case nothing
         * is inflated and showing stays false.
         */
        public void show(int type) {
            MLog.info("PreloadComponent", "showWithAnim");
            showType = type;

            Sly.Companion.postMessage(new PreloadShowEvent());

            Sly.Companion.postMessage(new PreLoadComponeShowEvent());

            if (viewStub != null) {
                if (container == null) {
                    container = viewStub.inflate();
                    if (downloadView == null) {
                        downloadView = container.findViewById(R.id.tv_download);
                    }
                    if (background == null) {
                        background = container.findViewById(R.id.backgroud);
                        // This listener is set once at inflation and reads the current
                        // showType.
                        background.setOnClickListener(view -> {
                            if (showType == 2 && downloading) {
                                ToastUtil.showToast("please waiting download finish！", Toast.LENGTH_SHORT);
                            }
                        });
                    }
                    if (closeButton == null) {
                        closeButton = container.findViewById(R.id.img_close);

                        // Setting downloading before hide means that under type 2 the hide
                        // animation leaves the container visible.
                        closeButton.setOnClickListener(view -> {
                            downloading = true;
                            hide();
                        });
                    }

                    if (progressBar == null) {
                        progressBar = container.findViewById(R.id.progress);
                    }
                } else {
                    // Undoes the alpha, scale and position that the last hide animation left on
                    // the view.
                    if (downloadView != null) {
                        downloadView.setAlpha(1);
                        downloadView.setScaleX(1f);
                        downloadView.setScaleY(1f);
                        downloadView.setX(targetX);
                        downloadView.setY(targetY);
                        KLog.info("PreloadComponent", "resume anim befroe===" + targetX + " " + targetY);
                    }
                    container.setVisibility(View.VISIBLE);
                }
                showing = true;
                runShowAnimation();
            }
        }

        /**
         * Creates the record helpers and subscribes to Sly; start and prepareMusic dereference the
         * helpers, so this must run first.
         */
        public void attach(ExpressionRecordPresenter presenter) {
            this.presenter = presenter;

            expressionRecord = new ExpressionRecord(this.presenter, this);
            recordLoader = new MusicRecordLoader();
            Sly.Companion.subscribe(this);
        }

        public void detach() {
            if (progressObserver != null) {
                progressObserver.dispose();
            }
            if (expressionRecord != null) {
                expressionRecord.detachPresenter();
            }
            Sly.Companion.unSubscribe(this);
        }

        /**
         * Before inflation progressBar is null, so the value is only stored and no post is made.
         */
        public void updateProgress(int mProgress) {
            this.progress = mProgress;
            if (progressBar != null) {
                progressBar.post(progressUpdater);
            }
        }

        public void start(RecordGameParam gameParam, ExpressionRecord.ExpressionProcessListener listener) {
            expressionRecord.setListener(listener);

            // The overlay and simulation run only when some material id is given; a non-empty
            // array takes precedence over the single materialId, and an empty array still shows
            // the overlay with nothing pending.
            if (gameParam.materialId > 0 || gameParam.mArrayMaterialIds != null) {
                pendingIds.clear();
                int[] ids = gameParam.mArrayMaterialIds;
                //point 添加素材
                if (ids != null && ids.length > 0) {
                    for (int id : ids) {
                        pendingIds.put(id, false);
                    }
                } else if (gameParam.materialId > 0) {
                    pendingIds.put(gameParam.materialId, false);
                }

                show(1);

                startProgressSimulation();
            }
            // The listener is set and processing starts whether or not the overlay was shown.
            expressionRecord.startProcess(gameParam);
        }

        public void prepareMusic(final RecordGameParam gameParam) {
            recordLoader.getMusicInfo(gameParam).observeOn(AndroidSchedulers.mainThread()).subscribe(musicItem -> {
                // Identity comparison with the shared empty item means no usable cached music, so
                // it is downloaded; a lookup error also falls back to downloading.
                if (musicItem == MusicRecordLoader.emptyMusicItem) {
                    downloadMusic(gameParam);
                } else {
                    postMusicInfo(musicItem);
                }
            }, throwable -> {
                MLog.error("PreloadComponent", "musicRecord", throwable);
                downloadMusic(gameParam);
            });
        }

        public void hide() {
            // Defers while the show animation runs: the update listener ends it early, and its end
            // callback calls hide again.
            if (animating) {
                endAnimPending = true;
                shouldHide = true;
                MLog.info("PreloadComponent", "hide isShowAnim:" + animating);
                return;
            }
            shouldHide = false;
            MLog.info("PreloadComponent", "hide");
            Sly.Companion.postMessage(new HideLoadingEvent());


            Sly.Companion.postMessage(new PreLoadComponeHideEvent());
            if (!showing) {
                MLog.info("PreloadComponent", "hide not show return!");
                return;
            }

            runHideAnimation();

            if (progressBar != null) {
                progressBar.removeCallbacks(progressUpdater);
            }
            showing = false;
        }

        private void postMusicInfo(MusicItem musicItem) {
            MLog.info("PreloadComponent", "musicStoreInfoData:" + musicItem);
            AutoDownloadMusicEvent musicLoaded = new AutoDownloadMusicEvent(musicItem);
            IMusicStoreCore musicStoreCore = Axis.INSTANCE.getService(IMusicStoreCore.class);
            // The service's duration is divided by 1000 using integer division, so any remainder
            // is dropped.
            musicLoaded.duration = musicStoreCore.getDuration(musicItem.musicPath) / 1000;
            Sly.Companion.postMessage(musicLoaded);
        }

        private void downloadMusic(RecordGameParam gameParam) {

            // Without network it returns before showing the overlay or posting any event, so
            // callers get no result.
            if(!NetworkUtils.isNetworkAvailable()){
                MLog.error("PreloadComponent",  " startMusicDownload isNetworkAvailable false");
                return;
            }

            show(2);

            Sly.Companion.postMessage(new DownloadStartEvent(null));

            recordLoader.loadMusicRecord(gameParam).observeOn(AndroidSchedulers.mainThread()).subscribe(musicResult -> {
                int progress = musicResult.progress;
                MLog.info("PreloadComponent", "musicResult %d", progress);
                updateProgress(musicResult.progress);

                Sly.Companion.postMessage(new MusicDownloadProgressEvent(progress,musicResult.musicItem));
                // Only an exact 100 counts as completion; it resets state, hides the overlay and
                // then posts the music info.
                if (progress == 100) {
                    resetDownloadState();
                    if (!showing) {
                        if (container != null) container.setVisibility(View.GONE);
                    }
                    hide();
                    postMusicInfo(musicResult.musicItem);
                }
            }, throwable -> {
                MLog.error("PreloadComponent", "musicResult ", throwable);
                resetDownloadState();
                if (!showing) {
                    if (container != null) container.setVisibility(View.GONE);
                }
                hide();

                // A failure hides the overlay, then posts DownloadErrorEvent2 and shows a toast.
                Sly.Companion.postMessage(new DownloadErrorEvent2());
                ToastUtil.showToast("素材下载失败", Toast.LENGTH_SHORT);
            });
        }

    }
