/*
 * Checks that the video and image preview screens open from the intent their companion start()
 * builds. Each case writes a small file into the app cache and lets a plain host activity call
 * start(). It then takes the recorded intent from the host's shadow and builds the preview
 * activity from it, idling the main looper before any assertion. The video case checks the
 * fragment tag and that the back view finishes the screen, and the image case checks that the
 * screen stays open with its image view.
 */
package com.yy.bi.videoeditor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The editor's picture and video previews, opened the way their start() opens them, on a file of the device. */
@RunWith(RobolectricTestRunner.class)
public class PreviewScreensTest {

    @Test
    public void videoPreviewPlaysTheFileAndItsBackButtonCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "preview.mp4");
        // The file exists with a few bytes, so start() is given the path of a real file on the
        // device.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPreviewActivity.Companion.start(host, video.getPath());
        // start() only asks the host to launch the screen; Robolectric records that intent rather
        // than creating the activity, so it is read from the host's shadow and built by hand on
        // the next line.
        Intent intent = shadowOf(host).getNextStartedActivity();
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        // Idling runs whatever was queued on the main looper during setup, such as a posted
        // fragment commit, so the lookup below does not see a half-built screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(preview.getSupportFragmentManager().findFragmentByTag("video_preview_fragment"));
        assertFalse(preview.isFinishing());
        // isFinishing is asserted false just before the click and true after it, so finishing
        // comes from the back view's click and not from setup.
        preview.findViewById(R.id.video_preview_back).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void imagePreviewOpensOnThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "preview.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImagePreviewActivity.Companion.start(host, picture.getPath());
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The same launch path as the video case: the intent recorded from the host is the one the
        // image screen is built with.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(preview.isFinishing());
        assertNotNull(preview.findViewById(R.id.preview_image));
    }
}
