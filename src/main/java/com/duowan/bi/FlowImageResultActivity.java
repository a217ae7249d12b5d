/*
 * Plays a video file in a loop, shows its path, and lets the user share it through a system
 * chooser. createIntent puts the path into the intent, and initData reads it back under the same
 * key. initData closes the screen when the path is absent or the file is gone, so later code can
 * assume videoPath names an existing file. onDestroy stops playback before the activity is torn
 * down.
 */
package com.duowan.bi;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

/**
 * The end of the "image to video" flow: the FlowImage editor opens it with the composed video,
 * which plays in a loop and can be shared.
 */
public class FlowImageResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key: createIntent writes the path under it and initData reads it, so both sides
     * must use this same constant.
     */
    private static final String EXT_VIDEO_PATH = "ext_video_path";

    private VideoView videoView;
    private TextView pathView;
    private String videoPath;

    public static Intent createIntent(Context context, String videoPath) {
        Intent intent = new Intent(context, FlowImageResultActivity.class);
        intent.putExtra(EXT_VIDEO_PATH, videoPath);
        return intent;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.flow_image_result_activity);
        setTitleText("动态美图");
        videoView = findViewById(R.id.video_view);
        pathView = findViewById(R.id.video_path_tv);
        return true;
    }

    @Override
    public void initData() {
        videoPath = getIntent().getStringExtra(EXT_VIDEO_PATH);
        // finish only schedules the close and does not leave this method, hence the return; no
        // view is ever handed a null or missing path.
        if (videoPath == null || !new File(videoPath).exists()) {
            finish();
            return;
        }
        pathView.setText(videoPath);
        videoView.setVideoPath(videoPath);
        // Looping is set in the prepared callback because the MediaPlayer is only reachable from
        // there; start may be called before preparation ends.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        videoView.start();
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.share_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A file uri goes to the other app, as UserInfoExportResultActivity shares its file.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        startActivity(Intent.createChooser(intent, "分享"));
    }

    @Override
    protected void onDestroy() {
        // Releases the player the VideoView holds before the activity goes away.
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public int getPageId() {
        return 0;
    }
}
