package com.duowan.bi.biz.miximage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        Intent intent = shadowOf(host).getNextStartedActivity();
        MixImageEditActivity editor = Robolectric.buildActivity(MixImageEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** The result page that 完成 opens, once the picture is made. */
    private static Intent resultPage(MixImageEditActivity editor) throws Exception {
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
}
