/*
 * Opens the mask cropper in a small phone configuration and checks that its cancel and OK views
 * lie inside the window. The host calls the cropper's static start with the picture, mask, crop
 * rect and output path. The recorded intent then builds the cropper, which is made visible so its
 * views are laid out before PhoneScreen checks their bounds.
 */
package com.yy.bi.videoeditor.cropper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import com.duowan.bi.PhoneScreen;
import com.yy.bi.videoeditor.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The mask cropper at a phone's size (issue 46). */
@RunWith(RobolectricTestRunner.class)
public class VEMaskImageCropperPhoneTest {

    /**
     * 360 by 640 dp at xxhdpi's 3x density gives a 1080 by 1920 pixel screen.
     */
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @Test
    public void cancelAndOkLieInsideThePhoneWindow() {
        // opened as an image input opens it: the picked picture, the template's mask, the crop rect and the output
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The test creates none of these files; only the layout of the two buttons is checked.
        VEMaskImageCropperActivity.start(host, Uri.fromFile(new File(dir, "face.jpg")), Uri.fromFile(new File(dir, "mask.png")),
                new Rect(0, 0, 100, 100), new File(dir, "out.png").getPath(), 1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // visible() attaches the activity's window, so the two views have real positions and sizes
        // when they are checked.
        VEMaskImageCropperActivity cropper = Robolectric.buildActivity(VEMaskImageCropperActivity.class, intent).setup().visible().get();

        PhoneScreen.assertInsideWindow(cropper.findViewById(R.id.tv_cancel), cropper.findViewById(R.id.tv_ok));
    }
}
