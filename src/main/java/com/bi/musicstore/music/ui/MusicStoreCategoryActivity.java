/*
 * Hosts a music category list fragment, turns MusicClipEvent messages into a clip component, and
 * returns the chosen clip to the caller. start() packs the record duration, source path and
 * category into the intent. onCreate reads them back, adds MusicStoreTypeFragment once and
 * subscribes to the Sly bus, and onDestroy undoes the subscription. When the clip component calls
 * back through finishWithResult, the activity sets an OK result addressed to the record screen and
 * finishes.
 */
package com.bi.musicstore.music.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bi.minivideo.main.music.ui.MusicInfo2;
import com.bi.musicstore.music.MusicCategory;
import com.bi.baseui.basecomponent.BaseActivity;
import com.bi.musicstore.R;
import com.bi.minivideo.main.event.MusicClipEvent;
import com.bi.minivideo.main.music.ui.MusicClipCompoent;
import com.bi.minivideo.main.music.ui.MusicSelectListener;
import com.bi.musicstore.music.utils.MusicStoreUtils;
import com.yy.mobile.util.FP;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;
import tv.athena.klog.api.KLog;

/**
 * 1.加载MusicStoreTypeFragment
 * 2.处理MusicClipCompoent剪切音频逻辑
 */
public class MusicStoreCategoryActivity extends BaseActivity implements MusicSelectListener {
    public static String TAG = "MusicStoreSearchActivity";
    /**
     * The same default of 20 is used again in onCreate when the intent has no "record_duration";
     * the value caps the length passed to the clip component.
     */
    private int recordDuration = 20;
    private String musicFromPath = "";
    private MusicCategory navId = null;


    /**
     * These extra keys must match the ones read in onCreate; the caller receives the outcome in
     * onActivityResult under requestCode.
     */
    public static void start(Activity activity, int requestCode, String musicFromPath, int duration,
            MusicCategory navId) {
        Intent intent = new Intent(activity, MusicStoreCategoryActivity.class);
        intent.putExtra("record_duration", duration);
        intent.putExtra("music_from_path", musicFromPath);
        intent.putExtra("nav_id", navId);
        activity.startActivityForResult(intent, requestCode);
    }


    com.gyf.barlibrary.ImmersionBar immersionBar;

    private void initStatusBar() {
        immersionBar = com.gyf.barlibrary.ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.fitsSystemWindows(true);
        immersionBar.flymeOSStatusBarFontColor(R.color.ms_color_666);
        immersionBar.statusBarColor(R.color.white);
        // Dark status-bar icons need API 23, so on earlier versions the white bar color set above
        // is replaced with a half-transparent one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarColor(R.color.ms_color_status_bar_half_transparent);
        }
        immersionBar.init();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_music);
        initStatusBar();
        // Events are delivered to this instance only while it is subscribed; onDestroy ends the
        // subscription.
        Sly.Companion.subscribe(this);

        recordDuration = getIntent().getIntExtra("record_duration", 20);
        navId = getIntent().getParcelableExtra("nav_id");
        musicFromPath = getIntent().getStringExtra("music_from_path");
        MusicStoreTypeFragment musicStoreTypeFragment = MusicStoreTypeFragment.newInstance(navId, musicFromPath, recordDuration);
        // After recreation, the fragment manager restores the tagged fragment, so adding it only
        // when the tag is absent prevents a second copy; in that case the instance built above is
        // not added.
        if (getSupportFragmentManager().findFragmentByTag(MusicStoreTypeFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, musicStoreTypeFragment, MusicStoreTypeFragment.TAG).commitAllowingStateLoss();
        } else {
            KLog.w(TAG, "find tag not empty onCreate");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sly.Companion.unSubscribe(this);
        if (immersionBar != null) {
            immersionBar.destroy();
        }

    }

    @MessageBinding
    public void onMusicClipResponse(MusicClipEvent musicClipEvent) {
        // While MusicStoreUtils.INSTANCE.isFastClick() returns true the event is ignored.
        if (MusicStoreUtils.INSTANCE.isFastClick()) {
            return;
        }
        MusicInfo2 data = musicClipEvent.getMusicInfo();
        if (data != null && !FP.empty(data.musicPath)) {
            String tag = "MusicClipCompoent";
            // The tag check stops repeated events from stacking a second clip component. The
            // length offered is the smaller of recordDuration and the track's musicDuration: for
            // example, 20 and 15 give 15.
            if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
                MusicClipCompoent.newInstance(data, Math.min(recordDuration, data.musicDuration), this, true, 0)
                        .show(getSupportFragmentManager(), tag);
            }
            KLog.i(TAG, "onMusicClipResponse path:%s", data.musicPath);
        }
    }



    @Override
    public void finishWithResult(MusicInfo2 data, int start, int duration, int recordduration) {
        Intent intent = new Intent();
        intent.setClassName(this, "com.bi.minivideo.main.camera.record.RecordActivity");
        if (data != null) {
            intent.putExtra("music_info", data);
        }
        // A negative start or duration leaves that extra out, so the receiver gets no value rather
        // than a negative one.
        if (start >= 0) {
            intent.putExtra("music_start_time", start);
        }
        if (duration >= 0) {
            intent.putExtra("music_record_duration", duration);
        }
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onMusicItemChanged(MusicInfo2 data, int i) {
    }
}
