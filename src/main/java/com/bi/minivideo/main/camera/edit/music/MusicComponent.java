/*
 * Bottom popup dialog that lets the user balance the original video sound against background
 * music, and open the music store. bindViews wires the two seek bars so that each user drag sends
 * both volumes to an OnVolumeChangeListener. It then sets the bars' enabled state, thumbs,
 * positions and the button and name text from the current filter's music path and the draft's
 * EditPrivate rates. The dialog style is set in onCreate, the window is sized in onCreateDialog
 * and the views are bound in onCreateView. onResume defers onLayoutReady until the next layout
 * pass.
 */
package com.bi.minivideo.main.camera.edit.music;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bi.basesdk.util.StringUtils2;
import com.bi.baseui.component.BasePopupComponent;
import com.bi.baseui.utils.DebouncedClickListener;
import com.bi.minivideo.launcher.ActivityLauncher;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.draft.IEditDraftController;
import com.yy.bi.videoeditor.callback.EffectHolder;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.main.camera.statistic.RecordStatistic;
import com.bi.minivideo.opt.EditPrivate;
import com.ycloud.mediaprocess.VideoFilter;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.log.MLog;

public class MusicComponent extends BasePopupComponent {
    /**
     * Receives both volumes on every user drag; while it is null, drags are only logged.
     */
    private OnVolumeChangeListener volumeListener;
    private SeekBar musicVolumeBar;
    private SeekBar videoVolumeBar;
    private TextView addMusicButton;
    private TextView musicNameView;
    private EffectHolder effectHolder;
    private EditPrivate editPrivate;
    private IEditDraftController editDraftController;

    /**
     * Stays false until the first finished drag on the music bar, so the statistic below is
     * reported only from the second drag on, for this instance.
     */
    private boolean musicTouched = false;
    private boolean videoTouched = false;
    // 监听音量更改
    public interface OnVolumeChangeListener{
        void onVolumeChanged(float video,float music);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the title-less full-screen theme is already in place when
        // the dialog is built.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Full width and a fixed 165dp height converted to pixels for the screen density. With the
        // bottom gravity below, the panel sits at the bottom of the screen, the screen behind it
        // is not dimmed, and a touch outside dismisses it.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                (int)ResolutionUtils.convertDpToPixel(165,getContext()));

        dialog.getWindow().setGravity(Gravity.BOTTOM);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout_* attributes on the XML root are not applied.
        View content = inflater.inflate(R.layout.fragment_music_layout,null);
        bindViews(content);
        return content;
    }

    @Override
    public void onDestroy() {

        musicVolumeBar = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // One-shot listener: it calls onLayoutReady after the next layout pass, when view sizes
        // are known, then removes itself so later layouts do not call it again. Each resume
        // registers a fresh one.
        musicVolumeBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutReady();
                musicVolumeBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Empty here; code that overrides it can do work that needs measured views.
     */
    public void onLayoutReady() {
    }

    private void bindViews(View v) {
        musicVolumeBar = (SeekBar) v.findViewById(R.id.video_sound_effect_progress);
        musicVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The setProgress calls in bindViews also reach this callback, with fromUser
                // false; this guard keeps them from notifying the listener. Progress is divided by
                // 100, so 37 becomes 0.37. The video bar's current progress is sent along with it,
                // so the listener always gets both volumes.
                if (fromUser) {
                    float musicVol = progress / 100.0f;
                    MLog.info("MusicComponent", " setMusicVolume = " + musicVol);
                    if (volumeListener != null){
                        volumeListener.onVolumeChanged(videoVolumeBar.getProgress() / 100.0f,musicVol);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The first finished drag only sets the flag; each later one reports the
                // music-volume event.
                if (musicTouched) {
                    RecordStatistic.reportEvent20311_0005();
                }
                musicTouched = true;
            }
        });

        videoVolumeBar = (SeekBar) v.findViewById(R.id.video_org_sound_effect_progress);
        videoVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float videoVol = progress / 100.0f;
                    MLog.info("MusicComponent", " setVideoVolume = " + videoVol);
                    if (volumeListener != null){
                        volumeListener.onVolumeChanged(videoVol,musicVolumeBar.getProgress() / 100.0f);
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same first-drag skip as the music bar, but later drags call releaseStatistic
                // instead.
                if (videoTouched) {
                    RecordStatistic.releaseStatistic();
                }
                videoTouched = true;
            }
        });

        addMusicButton = (TextView) v.findViewById(R.id.video_edit_music_add_btn);
        addMusicButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // 点击跳转到音乐选择界面
                int duration = 15;
                // The duration defaults to 15 without an effect holder. Otherwise it is the
                // holder's duration divided by 1000 with integer truncation, so 12800 gives 12.
                if (effectHolder != null) {
                    duration = effectHolder.getDuration() / 1000;
                }
                ActivityLauncher.openMusicStore(getActivity(), 5, duration, "music_from_edit");
            }

            @Override
            protected void onFastClick() {

            }
        });

        musicNameView = (TextView) v.findViewById(R.id.music_name);
        VideoFilter filter = CameraModel.getInstance().getFilter();
        // Without a filter or a draft controller the method stops here: the bars keep their layout
        // defaults, the name label is not set and editPrivate stays null.
        if (filter == null || editDraftController == null) {
            return;
        }
        editPrivate = editDraftController.getEditPrivate();

        // A non-empty music path means music is already applied, so the music bar is enabled and
        // the button offers to change the music. The video bar is enabled only when an effect
        // holder exists and reports mic audio, and its thumb drawable follows that state.
        if (!StringUtils2.isEmpty(filter.getMusicPath())) {
            videoVolumeBar.setEnabled(effectHolder != null && effectHolder.haveMicAudio());
            videoVolumeBar.setThumb(getResources().getDrawable(videoVolumeBar.isEnabled() ?
                    R.drawable.icon_beauty_seekbar : R.drawable.icon_beauty_seekbar_unable));
            musicVolumeBar.setEnabled(true);
            musicVolumeBar.setThumb(getResources().getDrawable(R.drawable.icon_beauty_seekbar));
            addMusicButton.setText("更换音乐");
            // Each stored rate is multiplied by 100 and truncated to give the bar position, so 0.8
            // gives 80. These calls have fromUser false and so do not notify the listener.
            videoVolumeBar.setProgress((int) (editPrivate.mVideoRate * 100));
            musicVolumeBar.setProgress((int) (editPrivate.mMusicRate * 100));
            // Falls back to a default label when the stored name is blank.
            musicNameView.setText(!StringUtils2.isBlank(editPrivate.musicName) ? editPrivate.musicName : "背景音乐");
        } else {
            // Without music only the original sound can be adjusted, so the music bar and its
            // thumb show as disabled, though both positions are still set.
            videoVolumeBar.setEnabled(true);
            videoVolumeBar.setThumb(getResources().getDrawable(R.drawable.icon_beauty_seekbar));
            musicVolumeBar.setEnabled(false);
            musicVolumeBar.setThumb(getResources().getDrawable(R.drawable.icon_beauty_seekbar_unable));
            addMusicButton.setText("添加音乐");
            videoVolumeBar.setProgress((int) (editPrivate.mVideoRate * 100));
            musicVolumeBar.setProgress((int) (editPrivate.mMusicRate * 100));
        }


    }

}
