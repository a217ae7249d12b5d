/*
 * Checks that setting the same list of frames twice still advances the sticker view's animation
 * normally: after 100 ms, the second frame is the one shown.
 */
package com.bi.minivideo.main.camera.edit.sticker;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.yalantis.ucrop.util.FastBitmapDrawable;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A sticker of several frames shows them one after another, one each duration. */
@RunWith(RobolectricTestRunner.class)
public class StickerGestureViewTest {

    @Test
    public void framesSetAgainKeepTheirPace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerGestureView view = new StickerGestureView(activity);
        activity.setContentView(view);
        List<Bitmap> frames = Arrays.asList(frame(), frame(), frame());
        view.setImageBitmaps(frames);
        // The second call with the same list must not restart or disturb the frame timing.
        view.setImageBitmaps(frames);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // assertSame compares identity, so the drawable must hold the exact bitmap object at index
        // 1.
        assertSame(frames.get(1), ((FastBitmapDrawable) view.getDrawable()).getBitmap());
    }

    private static Bitmap frame() {
        // A new 4 by 4 bitmap on each call, so every frame is a distinct object for the identity
        // check.
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }
}
