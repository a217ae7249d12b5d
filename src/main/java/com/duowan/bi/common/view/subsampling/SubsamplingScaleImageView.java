/*
 * A vertical ScrollView holding one ImageView at full width, for showing a tall picture.
 * loadLongImage downloads the picture once into the cache file that ImageFileUtils picks for the
 * url. setImageFile then decodes it at a size reduced according to the screen width. The listener
 * hears start, completion or failure, and download results are handed to the main thread first.
 */
package com.duowan.bi.common.view.subsampling;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.duowan.bi.utils.FileUtils;
import com.funbox.lang.utils.TaskExecutor;

/**
 * A long picture at the width of the view, scrolled vertically; it is read at a size the screen
 * can show (subsampled).
 */
public class SubsamplingScaleImageView extends ScrollView {

    public interface LLongImageLoadingListener {
        void loadingStart();

        void loadingComplete();

        void loadingFailed();
    }

    private final ImageView imageView;
    private boolean fitScreen = true;
    private int minimumScaleType;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        // With adjustViewBounds and a wrap-content height, FIT_START scales the picture to the
        // view's width and lets its height follow.
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Whether the picture is scaled to the view's width (else shown at its size).
     */
    public void setFitScreen(boolean fitScreen) {
        this.fitScreen = fitScreen;
        imageView.setScaleType(fitScreen ? ImageView.ScaleType.FIT_START : ImageView.ScaleType.CENTER);
    }

    public void setMinimumScaleType(int scaleType) {
        this.minimumScaleType = scaleType;
    }

    public void setImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size; no bitmap is returned here. For an unreadable file outWidth is -1,
        // so the loop below leaves sample at 1.
        BitmapFactory.decodeFile(path, options);
        int target = Math.max(1, getResources().getDisplayMetrics().widthPixels);
        int sample = 1;
        // Doubles the sample while the halved width still reaches the screen width, so the decoded
        // width never drops below it. For example, a 4000 px wide picture on a 1080 px screen gets
        // sample 2 and a 2000 px bitmap.
        while (options.outWidth / (sample * 2) >= target) {
            sample *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        // A file that cannot be decoded yields null, which clears the view.
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Downloads the picture (once) and shows it; the listener hears start, end or failure on the
     * main thread.
     */
    public void loadLongImage(final String url, final LLongImageLoadingListener listener) {
        final java.io.File file = ImageFileUtils.cacheFile(url);
        // A cached file is shown at once on the calling thread, and the listener gets
        // loadingComplete without loadingStart.
        if (file.exists()) {
            setImageFile(file.getAbsolutePath());
            listener.loadingComplete();
            return;
        }
        listener.loadingStart();
        // The download writes into the same cache file, so a later call with this url takes the
        // shortcut above.
        FileUtils.createDownloadTask(getContext(), url, file.getAbsolutePath(), new FileUtils.FileLoadListener() {
            @Override
            public void loadStart(String u) {
            }

            @Override
            public void loadProgress(int progress) {
            }

            @Override
            public void loadComplete(final String filePath) {
                // The view and the listener are touched only on the main thread, whatever thread
                // the download reports on.
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setImageFile(filePath);
                        listener.loadingComplete();
                    }
                });
            }

            @Override
            public void loadFailed(String errMsg) {
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.loadingFailed();
                    }
                });
            }
        }).start();
    }
}
