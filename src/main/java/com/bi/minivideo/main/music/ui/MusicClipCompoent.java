/*
 * A bottom-anchored dialog lets the user pick which stretch of a downloaded song to use for a
 * recording of recordDuration seconds. newInstance packs the song, length and display options into
 * arguments. onCreateView reads them, binds the views, reads the song length in milliseconds from
 * the file, applies any cached beat data to the wave layout and starts playback. As the wave
 * scrolls, onMusicScrolled keeps the time labels in step and onMusicStartPosition seeks the
 * player. Done returns the chosen start and the song length in seconds, and a MusicInfoEvent from
 * the binder can swap in a newly downloaded file.
 */
package com.bi.minivideo.main.music.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.mobile.util.FileUtil;
import com.bi.basesdk.util.ScreenUtil;
import com.bi.baseui.component.BasePopupComponent;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.music.MusicClipCallback;
import com.bi.minivideo.main.camera.record.RecordActivity;
import com.bi.minivideo.main.camera.record.game.http.MusicBeatConfig;
import com.bi.minivideo.main.camera.record.game.http.MusicDataRepository;
import com.bi.minivideo.main.event.MusicInfoEvent;
import com.bi.minivideo.main.music.core.IMusicStoreClient;
import com.bi.minivideo.main.music.core.IMusicStoreCore;
import com.bi.musicstore.music.ui.widget.MusicWaveLayout;
import com.yy.mobile.util.log.MLog;

import io.reactivex.disposables.Disposable;

public class MusicClipCompoent extends BasePopupComponent implements MusicScrollListener {
    private TextView startTimeView;
    private TextView endTimeView;
    private ImageView actionView;
    private TextView hintView;
    private ImageView cancelView;
    private TextView nameView;

    private MusicInfo2 musicInfo;
    private String musicPath;
    /**
     * Recording length in seconds; it is multiplied by 1000 wherever it is compared with or added
     * to millisecond values.
     */
    private int recordDuration;
    /**
     * Song length in milliseconds from the file's metadata; it keeps its previous value, initially
     * 0, when reading fails.
     */
    private int musicDuration;

    private MusicSelectListener clipListener;
    /**
     * Chosen clip start in milliseconds; it can be set before showing to resume an earlier choice,
     * and each scroll report then overwrites it.
     */
    private int startPosition;
    /**
     * Format string loaded lazily by formatDuration; it is given minutes, then seconds.
     */
    private String durationFormat;

    private MusicWaveLayout waveLayout;

    private MusicClipCallback editListener;

    private Disposable subscription;
    private Disposable extraSubscription;

    /**
     * Records whether playMusic has been called, so a later position report starts the player only
     * once.
     */
    private boolean musicStarted;

    /**
     * Stores the inputs in the argument bundle that onCreateView, onStart and the Done handler
     * read back; the listener is kept only in a field.
     */
    public static MusicClipCompoent newInstance(MusicInfo2 info, int recordDuration,
                                                MusicSelectListener listener, boolean hasBg, int tabId) {
        Bundle args = new Bundle();
        args.putParcelable("constant_music_info", info);
        args.putInt("record_duration", recordDuration);
        args.putBoolean("need_bg", hasBg);
        args.putInt("tab_id", tabId);
        MusicClipCompoent fragment = new MusicClipCompoent();
        fragment.setArguments(args);
        fragment.setClipListener(listener);
        return fragment;
    }

    public void setClipListener(MusicSelectListener listener) {
        clipListener = listener;
    }

    public void setEditListener(MusicClipCallback listener) {
        editListener = listener;
    }

    /**
     * Takes effect only if called before the view is created, because startPlayback reads it
     * there; 0 or less starts playback from the beginning.
     */
    public void setStartPosition(int position) {
        startPosition = position;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style;
        int theme;
        style = 0;
        // Uses a black theme without a title bar; onCreateDialog then overrides the window size
        // and gravity.
        theme = android.R.style.Theme_Black_NoTitleBar;
        this.setStyle(style, theme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        musicInfo = getArguments().getParcelable("constant_music_info");
        recordDuration = getArguments().getInt("record_duration");

        if (musicInfo != null) {
            musicPath = musicInfo.musicPath;
            MLog.info("MusicClipCompoent", "mMusicInfo [" + musicInfo.toString() + "], mRecordDuration [" + recordDuration + "]");
        }

        final View rootView = inflater.inflate(R.layout.layout_music_clip_dialog, container, false);
        startTimeView = (TextView) (rootView.findViewById(R.id.music_clip_start_time));
        endTimeView = (TextView) (rootView.findViewById(R.id.music_clip_end_time));

        actionView = (ImageView) rootView.findViewById(R.id.music_clip_action);
        hintView = (TextView) rootView.findViewById(R.id.music_clip_text);
        nameView = rootView.findViewById(R.id.music_clip_name);
        cancelView = (ImageView) rootView.findViewById(R.id.music_clip_cancel);

        waveLayout = rootView.findViewById(R.id.music_wave_layout);
        waveLayout.setOnMusicScrollListener(this);
        // The wave layout gets the clip length in seconds and the screen width in pixels as its
        // page width.
        waveLayout.setCutMusicDuring(recordDuration);
        waveLayout.setOnePageWidth(ScreenUtil.getScreenWidth(getContext()));


        View rl_root_layout = rootView.findViewById(R.id.root_view);
        // Outside RecordActivity the root gets a fixed background color; inside it the layout's
        // own background is kept.
        if (!(getActivity() instanceof RecordActivity)) {
            rl_root_layout.setBackgroundColor(Color.parseColor("#EB000000"));
        }

        actionView.setOnClickListener(new com.bi.baseui.utils.DebouncedClickListener() {
            @Override
            protected void onSingleClick(View view) {
                if (clipListener != null) {
                    MLog.info("MusicClipCompoent", "MusicClipComponent Done click %s", musicInfo);
                    // Converts milliseconds to whole seconds by truncation, so 45678 ms gives 45.
                    int duration = musicDuration / 1000;
                    // Preview playback is stopped before the result is handed back.
                    tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).stopMuicByPath(musicPath);
                    // tab_id defaults to 0 when the argument is absent.
                    int tabID = getArguments().getInt("tab_id", 0);
                    clipListener.finishWithResult(musicInfo, startPosition, duration, tabID);
                }
            }

            @Override
            protected void onFastClick() {

            }
        });
        nameView.setText(musicInfo.name);
        cancelView.setOnClickListener(new com.bi.baseui.utils.DebouncedClickListener() {
            @Override
            protected void onSingleClick(View view) {
                MLog.info("MusicClipCompoent", "MusicClipComponent cancel click %s", musicInfo);
                tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).stopMuicByPath(musicPath);
                // Cancel hides the dialog first, then reports the current song and its length in
                // seconds, with no chosen start.
                MusicClipCompoent.this.hide();
                if (clipListener != null) {
                    clipListener.onMusicItemChanged(musicInfo, musicDuration / 1000);
                }
            }

            @Override
            protected void onFastClick() {

            }
        });

        // Passing true skips waveLayout.stop; playMusicRefresh passes false when it replaces a
        // song that is already shown.
        initMusicUI(true);
        // The music core is asked to check the beat config, but loadBeatConfig then reads only the
        // locally cached config; playback starts either way.
        tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).checkBeatConfig(musicInfo);
        loadBeatConfig();

        return rootView;
    }

    private void initMusicUI(boolean resetWave) {
        if (!resetWave) {
            waveLayout.stop(false);
        }
        // The duration is read as a millisecond string. Any failure, such as a missing file or a
        // non-numeric value, is logged and leaves musicDuration unchanged. release() runs in
        // finally so the retriever is freed even on error.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(musicPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            musicDuration = Integer.parseInt(duration);
        } catch (Exception e) {
            MLog.error("MusicClipCompoent", "initMusicUI error=" + e.toString());
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                MLog.error("MusicClipCompoent", "initMusicUI release error=" + e.toString());
            }
        }
        startTimeView.setText(formatDuration(0));
        // The end label shows the clip length; for example, recordDuration 15 gives 15000 ms.
        endTimeView.setText(formatDuration(recordDuration * 1000));
        // Compares milliseconds with milliseconds: a 12000 ms song against a 15 s recording is
        // shorter than one clip, so the refused-scroll hint is chosen.
        if (musicDuration < recordDuration * 1000) {
            hintView.setText(getResources().getString(R.string.string_music_clip_refused_scrolled));
        } else {
            hintView.setText(getResources().getString(R.string.string_music_clip_can_scrolled));
        }
        waveLayout.setMusicDuration(musicDuration);
    }

    private void loadBeatConfig() {
        if (musicInfo == null) {
            return ;
        }

        // Only the cached config is consulted; when none is cached, null beat data is passed to
        // the wave.
        MusicBeatConfig config = MusicDataRepository.getInstance().getCachedMusicBeatConfig(musicInfo.id);
        if (config != null) {
            MLog.debug("MusicClipCompoent", "MusicBeatConfig id %s name %s has beat config", musicInfo.id, musicInfo.name);
            waveLayout.setBeatData(config.mPcmInfos);
            startPlayback();
        } else {
            MLog.warn("MusicClipCompoent", "MusicBeatConfig id %s name %s no beat config", musicInfo.id, musicInfo.name);
            waveLayout.setBeatData(null);
            startPlayback();
        }
    }

    private void startPlayback() {
        // A saved start scrolls the wave there and leaves musicStarted false, so
        // onMusicStartPosition starts the player on its first report. Otherwise playback and the
        // wave both start at 0.
        if (startPosition > 0) {
            waveLayout.scrollToByTime(startPosition);
        } else {
            tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(musicPath, true);
            musicStarted = true;
            waveLayout.start(0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        //去掉Dialog的标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window is full width, 195 dp tall and pinned to the bottom of the screen.
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getInstance().dpToPx(195f));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // The window is created non-focusable; onStart clears this flag after adjusting the window
        // attributes.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
        updateSystemUi();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Dim is 0.2 over RecordActivity, 0.6 elsewhere, and none when need_bg is false; the
            // flag defaults to true when the argument is absent.
            if (getArguments().getBoolean("need_bg", true)) {
                wlp.dimAmount = (getActivity() instanceof RecordActivity ? 0.2f : 0.6f);
            } else {
                wlp.dimAmount = 0;
            }
            window.setAttributes(wlp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }



    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Stops the preview so that a dismissal by cancel leaves no music playing.
        tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).stopMuicByPath(musicPath);
    }

    @Override
    public void onDestroy() {
        // Any subscriptions that are still active are disposed and nulled before the wave layout
        // is torn down.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
        if (extraSubscription != null && !extraSubscription.isDisposed()) {
            extraSubscription.dispose();
            extraSubscription = null;
        }
        waveLayout.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The wave resumes here and is stopped in onStop, so the two calls pair across the visible
        // lifetime.
        waveLayout.resume();
        super.onResume();
        updateSystemUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        waveLayout.stop(true);
    }

    @tv.athena.annotation.MessageBinding
    public void playMusicRefresh(MusicInfoEvent musicEvent) {
        // This local musicInfo shadows the field until it is copied in below.
        MusicInfo2 musicInfo = musicEvent.getMusicInfo();
        // Only a finished download whose file exists replaces the current song; other states and
        // missing files are ignored. The labels, hint and wave are rebuilt with resetWave false,
        // which stops the wave first, and playback is not restarted here.
        if (musicInfo != null
                && musicInfo.state == IMusicStoreClient.DownLoadState.FINISH
                && FileUtil.isFileExist(musicInfo.musicPath)) {
            MLog.info("MusicClipCompoent", "playMusicRefresh : " + musicInfo.toString());
            this.musicInfo = musicInfo;
            this.musicPath = this.musicInfo.musicPath;
            initMusicUI(false);
        }

    }

    @Override
    public void onMusicScrolled(int startPosition) {
        // Stores the start so Done reports it. For example, 30000 with recordDuration 15 labels
        // the range as 0 min 30 s to 0 min 45 s.
        this.startPosition = startPosition;
        startTimeView.setText(formatDuration(startPosition));
        endTimeView.setText(formatDuration(startPosition + recordDuration * 1000));
    }

    @Override
    public void onMusicStartPosition(int startMusicPosition, int startPosition) {
        MLog.info("MusicClipCompoent", " onMusicStartPosition startMusicPosition : " + startMusicPosition +", startPosition : " + startPosition);
        // The player is started only on the first report after startPlayback left it stopped.
        // Every report then seeks to the new start and restarts the wave from the reported offset.
        if (!musicStarted) {
            tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).playMusic(musicPath, true);
            musicStarted = true;
        }
        tv.athena.core.axis.Axis.INSTANCE.getService(IMusicStoreCore.class).seekMusic(startMusicPosition);
        waveLayout.start(startPosition);
        if (editListener != null) {
            editListener.onMusicSeek();
        }
    }


    private String formatDuration(int position) {
        // The format is fetched only while attached, because getResources needs a host; after the
        // first success it is cached.
        if (isAdded() && TextUtils.isEmpty(durationFormat)) {
            durationFormat = getResources().getString(R.string.string_music_duration);
        }

        int second = position / 1000;
        int minute = second / 60;
        // When minute is above 0, second % (minute*60) keeps only the seconds within the current
        // minute: 125000 ms gives 125 s and minute 2, and 125 % 120 = 5, so 2 and 5 are formatted.
        second = minute > 0 ? (second % (minute * 60)) : second;
        return String.format(durationFormat, minute, second);
    }

}
