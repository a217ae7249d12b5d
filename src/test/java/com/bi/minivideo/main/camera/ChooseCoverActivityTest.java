/*
 * Checks that the cover chooser, opened on a video file whose duration the shadow metadata
 * retriever reports as 3000, stays open and sets its frame seek bar's maximum to that duration.
 */
package com.bi.minivideo.main.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.bi.baseui.videoseekbar.VideoFrameSeekBar;
import com.bi.minivideo.main.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The cover chooser plays the video it is given and lets the frame bar run over its length. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCoverActivityTest {

    @Test
    public void theFrameBarSpansThePreparedVideo() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // A tiny file gives the path a real file; its duration comes from the shadow metadata
            // registered below, not from these bytes.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // The retriever shadow answers the duration query for this exact absolute path, so the
        // intent must carry the same path string.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseCoverActivity.class)
                .putExtra("videoPath", video.getAbsolutePath());
        ChooseCoverActivity activity = Robolectric.buildActivity(ChooseCoverActivity.class, intent).setup().get();
        // Runs the tasks the activity posted during setup, which is where the bar's maximum is
        // expected to be set.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        VideoFrameSeekBar bar = activity.findViewById(R.id.edit_progress);
        // The maximum equals the 3000 registered as the duration.
        assertEquals(3000, bar.getMax());
    }
}
