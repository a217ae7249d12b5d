/*
 * Runs off the UI thread after a download completes. It draws the text onto the image, writes a
 * JPEG into the SdTemp cache dir and records the file as the item's localPath. It then passes the
 * file to the UI thread only if the layout still expects this image and text.
 */
package com.duowan.bi.floatwindow.view;

import android.graphics.Bitmap;

import com.duowan.bi.utils.CommonUtils;
import com.funbox.lang.utils.TaskExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class SaveBitmapTask implements Runnable {
    final DownloadListener listener;
    final String path;

    SaveBitmapTask(DownloadListener downloadListener, String path) {
        this.listener = downloadListener;
        this.path = path;
    }

    @Override
    public void run() {
        Bitmap bmp = listener.layout.renderWatermarked(listener.img, path, listener.key);
        if (bmp != null) {
            File cacheDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);

            if (cacheDir != null) {
                // The name is listid + "--" + epoch seconds mod 100000. For example, 1234567890 s
                // gives "…--67890".
                File dest = new File(cacheDir, listener.img.listid + "--" + (System.currentTimeMillis() / 1000 % 100000) +
                        ".jpg");

                try {
                    FileOutputStream fop = new FileOutputStream(dest);
                    // An IOException is printed; localPath stays unchanged and nothing is shown.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fop);
                    fop.close();
                    bmp.recycle();

                    // Set even when the match check below fails, so a later bind or tap of this
                    // item uses the saved file.
                    listener.img.localPath = dest.getAbsolutePath();

                    if (listener.img != null && (listener.img.fpic + listener.layout.picKey).equals(listener.layout.pendingKey)) {
                        TaskExecutor.runOnUiThread(new SetPicUrlTask(this, dest));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
