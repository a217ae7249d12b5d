/*
 * Lets the user scrub through a video to pick a cover frame. The video named by the "videoPath"
 * extra plays in the layout's "base_video" preview fragment, and a frame seek bar shows the
 * optional "snapshots" thumbnails. The seek bar is wired only once the fragment reports
 * onPrepared, when the duration is known, and from then on user drags seek the preview.
 */
package com.bi.minivideo.main.camera;

import android.os.Bundle;
import android.view.View;

import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.baseui.videoseekbar.VideoFrameSeekBar;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.BaseVideoPreviewFragment;
import com.bi.minivideo.main.camera.edit.MediaCallback;
import com.bi.minivideo.statistic.StatisticManager;

import java.util.Arrays;

public class ChooseCoverActivity extends BaseActivity {

    private VideoFrameSeekBar frameSeekBar;
    private BaseVideoPreviewFragment previewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_cover);
        initViews();
    }

    private void initViews() {
        frameSeekBar = (VideoFrameSeekBar) findViewById(R.id.edit_progress);
        findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.action_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveCover();
            }
        });
        String path = getIntent().getStringExtra("videoPath");
        // The fragment is looked up by tag, so it must already exist once setContentView has run.
        previewFragment = (BaseVideoPreviewFragment) getSupportFragmentManager().findFragmentByTag("base_video");
        previewFragment.addVideoListener(new MediaCallback() {
            @Override
            public void onPrepared() {
                setupSeekBar();
            }

            @Override
            public void onRenderStart() {

            }

            @Override
            public void onStartPlay() {

            }

            @Override
            public void onProgress(long position, long durationMs) {

            }

            @Override
            public void onStopPlay() {

            }

        });
        if (path.length() > 0) {
            previewFragment.loadVideo(path);
        }
        String[] snapshotFiles = getIntent().getStringArrayExtra("snapshots");
        // Without the snapshots extra, the bar gets no thumbnails.
        if (snapshotFiles != null) {
            frameSeekBar.setSnapshots(Arrays.asList(snapshotFiles));
        }
    }

    /**
     * setMax uses the prepared duration; progress changes not made by the user are ignored, so
     * only drags move the player.
     */
    public void setupSeekBar() {
        frameSeekBar.setMax(previewFragment.getDuration());
        frameSeekBar.setOnSeekBarChangeListener((position, fromUser) -> {
            if (fromUser) {
                previewFragment.seekTo(position);
            }
        });

        frameSeekBar.setFrameSeekBarListener(() -> StatisticManager.reportEvent("20311", "0012"));
    }

    private void onSaveCover() {

    }
}
