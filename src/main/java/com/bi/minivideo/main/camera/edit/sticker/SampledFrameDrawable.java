/*
 * Builds a frame animation by decoding each image file as one frame of equal duration. The decode
 * is shrunk by the sample size only on devices judged low on memory.
 */
package com.bi.minivideo.main.camera.edit.sticker;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.bi.minivideo.widget.sticker.BaseStickerDrawable;

import tv.athena.util.RuntimeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SampledFrameDrawable extends AnimationDrawable {

    private List<File> frames = new ArrayList<>();

    public SampledFrameDrawable(List<File> files, int frameDuration, int sampleSize) {
        frames.addAll(files);
        ActivityManager am = (ActivityManager) RuntimeInfo.sAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        boolean lowMemoryDevice = false;
        // Without an ActivityManager the device counts as having enough memory, so frames decode
        // at full size.
        if (am != null) lowMemoryDevice = isLowMemoryDevice(am);
        try {
            for (File file : files) {
                addFrameFromFile(file, frameDuration, sampleSize, lowMemoryDevice);
            }
        } catch (OutOfMemoryError ee) {
            // Passes the partly built drawable to BaseStickerDrawable.recycle before rethrowing
            // the error to the caller.
            BaseStickerDrawable.recycle(this);
            throw ee;
        }
    }

    private void addFrameFromFile(File file, int frameDuration, int sampleSize, boolean lowMemoryDevice) {
        Bitmap bitmap = null;
        if (lowMemoryDevice) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 decodes a 1080x1920 image as 540x960; values of 1 or less decode
            // at full size.
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } else {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        // Files that cannot be decoded are skipped and add no frame.
        if (bitmap != null) {
            addFrame(new BitmapDrawable(RuntimeInfo.sAppContext.getResources(), bitmap), frameDuration);
        }
    }


    private boolean isLowMemoryDevice(ActivityManager am) {
        // Counts as low memory before Lollipop, when the system flags a low-RAM device, or when
        // the large-app heap limit is under 512 MB.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                am.isLowRamDevice() || am.getLargeMemoryClass() < 512;
    }
}
