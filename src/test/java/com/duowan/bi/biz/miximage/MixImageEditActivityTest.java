/*
 * Tests the sticker editor's 完成 step. open writes an 8x8 PNG, starts the editor on it from a plain
 * host activity and idles the main looper so work posted during setup runs. Tapping the right text
 * view starts making the picture; resultPage and latestToast poll the outcome because it arrives
 * after the click. The tests then check the started result page, the toast and the loading dialog
 * field. Two failures are forced: a file put where the result folder goes, and a Bitmap shadow
 * whose creation fails off the main thread.
 */
package com.duowan.bi.biz.miximage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.duowan.bi.R;
import com.duowan.bi.ebevent.StickerAddEvent;
import com.duowan.bi.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowToast;

/** The sticker editor: 完成 makes the picture and opens the result page. */
@RunWith(RobolectricTestRunner.class)
public class MixImageEditActivityTest {

    private MixImageEditActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File png = new File(app.getCacheDir(), "mix.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MixImageEditActivity.start(host, png.getAbsolutePath());
        // start(host, path) builds the intent, and taking it from the host's shadow exercises the
        // real launch extras rather than a hand-made intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        MixImageEditActivity editor = Robolectric.buildActivity(MixImageEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** The result page that 完成 opens, once the picture is made. */
    private static Intent resultPage(MixImageEditActivity editor) throws Exception {
        // peekNextStartedActivity leaves the intent in place while polling up to 100 rounds of 50
        // ms. The extra 200 ms sleep and idle let a late second start be recorded too, before one
        // intent is taken off.
        for (int i = 0; i < 100 && shadowOf(editor).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void aSecondTapOnDoneWhileThePictureIsMadeMakesNoSecondOne() throws Exception {
        MixImageEditActivity editor = open();
        editor.getRightTextView().performClick();
        // The second click follows the first with no idling, so it lands while the picture is
        // still being made; after resultPage takes one start, none may remain.
        editor.getRightTextView().performClick();
        assertEquals(MixImageResultActivity.class.getName(), resultPage(editor).getComponent().getClassName());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void theLoadingGoesOnceThePictureIsMade() throws Exception {
        MixImageEditActivity editor = open();
        editor.getRightTextView().performClick();
        assertEquals(MixImageResultActivity.class.getName(), resultPage(editor).getComponent().getClassName());
        assertFalse(editor.loadingDialog.isShowing());
    }

    @Test
    public void aPictureThatCannotBeSavedSaysSoAndGivesTheStickersBack() throws Exception {
        MixImageEditActivity editor = open();
        EventBus.getDefault().post(new StickerAddEvent(new File(editor.getCacheDir(), "mix.png").getAbsolutePath(), 0, 8, 8));
        // a file stands where the result folder goes, so the picture cannot be written
        File folder = CommonUtils.getCacheDir(CommonUtils.CacheFileType.MixImage);
        // File.delete removes only an empty directory, and && skips createNewFile if that fails,
        // so the assertion also checks that the folder could be replaced.
        assertTrue(folder.delete() && folder.createNewFile());
        editor.getRightTextView().performClick();
        assertEquals("合成失败", latestToast());
        assertFalse(editor.loadingDialog.isShowing());
        View stickers = editor.findViewById(R.id.mix_image_view);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stickers.getWidth() / 2f, stickers.getHeight() / 2f, 0);
        // A down event at the view's centre must be consumed, which the test takes to mean the
        // sticker view handles touches again after the failure.
        assertTrue(stickers.dispatchTouchEvent(down));
    }

    /** A picture too big for the memory left: the composition's copy of it runs out of memory. */
    @Implements(value = Bitmap.class, isInAndroidSdk = false)
    public static class NoMemoryForTheCopy extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
            // Only calls made off the main looper's thread fail, so open() still makes its 8x8
            // picture on the test thread while a bitmap made on a worker throws OutOfMemoryError.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new OutOfMemoryError();
            }
            return ShadowLegacyBitmap.createBitmap(width, height, config);
        }
    }

    @Test
    @Config(shadows = NoMemoryForTheCopy.class)
    public void aPictureTooBigForTheMemorySaysSoAndTheLoadingGoes() throws Exception {
        MixImageEditActivity editor = open();
        editor.getRightTextView().performClick();
        assertEquals("合成失败", latestToast());
        assertFalse(editor.loadingDialog.isShowing());
    }

    /** The first toast the page shows, waiting up to five seconds for its worker. */
    private static String latestToast() throws InterruptedException {
        // Each round idles the main looper so a toast posted from the worker gets shown; null
        // comes back if none appears in time.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
