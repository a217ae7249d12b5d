package com.duowan.bi.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bi.R;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.MaterialCachePathUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import server.StubServer;

/**
 * A dubbing material, opened from the home feed: its video downloads, a take is recorded through
 * the microphone, and the dubbing screen merges it with the video into the result file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MaterialDubbingEditFragmentTest.StereoMicrophone.class)
public class MaterialDubbingEditFragmentTest {
    /**
     * The phone's microphone as the page probes it (44.1 kHz stereo): Robolectric's own gives a
     * smallest buffer of one channel, which a stereo recorder refuses.
     */
    @Implements(AudioRecord.class)
    public static class StereoMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return sampleRate / 4 * channelCount * 2;
        }
    }

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        MaterialEditFragmentTest.startServer();
    }

    @Before
    public void deviceReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void aRecordedTakeIsMergedIntoTheResult() throws Exception {
        MaterialEditActivity activity = MaterialEditFragmentTest.open("m-dub-1");
        MaterialItem item = activity.getMaterial();
        File demo = new File(MaterialCachePathUtils.getMaterialCacheDir(item), "demo.mp4");
        demo.delete();
        // The downloaded video is 3 seconds long (as the platform's media reader tells).
        ShadowMediaMetadataRetriever.addMetadata(demo.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // The phone has 400 MB free.
        ShadowStatFs.registerStats(CommonUtils.getCacheDir(CommonUtils.CacheFileType.TEMP), 100_000, 100_000, 100_000);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.header_layout) instanceof MaterialDubbingEditFragment);
        ViewGroup form = activity.findViewById(R.id.layout_forms);
        assertTrue(MaterialEditFragmentTest.clickText(form, "下载并录音0.1M"));
        View record = activity.findViewById(R.id.layout_record_audio);
        // Downloaded, the page prepares the video to play under the take: it is ready when its preparing dialog closes.
        MaterialEditFragmentTest.waitFor(() -> demo.isFile() && record.getVisibility() == View.VISIBLE
                && !ShadowDialog.getLatestDialog().isShowing());

        // Hold the record button a while, then let go.
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        Intent dubbing = MaterialEditFragmentTest.waitForStart(activity, MaterialDubbingActivity.class);
        File take = new File(dubbing.getStringExtra("audio_path"));
        assertTrue(take.length() > 0);
        assertEquals(demo.getAbsolutePath(), dubbing.getStringExtra("video_path"));

        // The dubbing screen, as the edit page starts it: it plays the take over the video, and
        // confirm merges the take into the video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MaterialDubbingActivity adjust = Robolectric.buildActivity(MaterialDubbingActivity.class, dubbing).setup().get();
        adjust.findViewById(R.id.tv_ok).performClick();
        Intent result = MaterialEditFragmentTest.waitForStart(adjust, MaterialEditResultActivity.class);
        assertEquals(MaterialEditResultActivity.RESULT_TYPE_IPHONE_DUBBING_VIDEO, result.getIntExtra("ext_result_type", -1));
        File merged = new File(result.getStringExtra("ext_video_path"));
        assertTrue(merged.isFile() && merged.length() > 0);
        assertEquals("m-dub-1", ((MaterialItem) result.getSerializableExtra("ext_material_item")).bi_id);
    }
}
