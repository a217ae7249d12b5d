/*
 * An image view that decodes a drawable resource or a content or file URI into a downsampled
 * RGB_565 bitmap sized roughly to the view, rather than the full-size image. Both decode paths do
 * the same three steps: read only the image bounds, choose an integer sample size in an identical
 * loop, then decode with that size. The URI path opens the stream twice, once in readBoundsFromUri
 * and again in loadBitmapFromUri. setImageResource falls back to the normal resource load when
 * decoding yields null, while setImageURI hands whatever it gets, null included, to
 * setImageBitmap.
 */
package com.yy.bi.videoeditor.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 显示图片不会太大， 导致OOM
 */
public class FitBitmapSizeImageView extends VeCornerImageView {

    public FitBitmapSizeImageView(Context context) {
        super(context);
    }

    public FitBitmapSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitBitmapSizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Bitmap decodeSampledBitmapFromResource(@DrawableRes int id, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), id, options);
        // Before layout, getWidth() and getHeight() return 0, so the screen size becomes the
        // target.
        if (reqWidth <= 0) reqWidth = getResources().getDisplayMetrics().widthPixels;
        if (reqHeight <= 0) reqHeight = getResources().getDisplayMetrics().heightPixels;

        // Raises the sample size by one until each scaled side is at most 1.4 times its target; a
        // side between the target and 1.4x is accepted. For a 4000x3000 image and a 1080x1920
        // target, 4000/2 = 2000 exceeds 1512, but 4000/3 = 1333 does not, and 3000/3 fits, so the
        // loop stops at 3. The decoder rounds values that are not powers of two down, so 3 decodes
        // as 2.
        int inSampleSize = 1;
        for (int i = 0; i < Integer.MAX_VALUE; ) {
            if ((options.outWidth / inSampleSize) > reqWidth) {
                if (((options.outWidth / inSampleSize) > reqWidth * 1.4)) {
                    i++;
                    inSampleSize++;
                    continue;
                }
            }
            if ((options.outHeight / inSampleSize) > reqHeight) {
                if (((options.outHeight / inSampleSize) > reqHeight * 1.4)) {
                    i++;
                    inSampleSize++;
                    continue;
                }
            }
            break;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // RGB_565 stores 2 bytes per pixel and no alpha, half the default ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bmp = null;
        // Any Throwable, including OutOfMemoryError, is swallowed and yields null, which
        // setImageResource turns into a plain resource load.
        try {
            bmp = BitmapFactory.decodeResource(getResources(), id, options);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bmp;
    }

    public Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        readBoundsFromUri(uri, options);
        // If readBoundsFromUri could not read the image, outWidth and outHeight stay at or below 0
        // and the sample size remains 1.
        if (reqWidth <= 0) reqWidth = getResources().getDisplayMetrics().widthPixels;
        if (reqHeight <= 0) reqHeight = getResources().getDisplayMetrics().heightPixels;

        int inSampleSize = 1;
        for (int i = 0; i < Integer.MAX_VALUE; ) {
            if ((options.outWidth / inSampleSize) > reqWidth) {
                if (((options.outWidth / inSampleSize) > reqWidth * 1.4)) {
                    i++;
                    inSampleSize++;
                    continue;
                }
            }
            if ((options.outHeight / inSampleSize) > reqHeight) {
                if (((options.outHeight / inSampleSize) > reqHeight * 1.4)) {
                    i++;
                    inSampleSize++;
                    continue;
                }
            }
            break;
        }


        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bmp = null;
        try {
            // A null result is not replaced here; setImageURI passes it on unchanged.
            bmp = loadBitmapFromUri(uri, options);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Resolve an image specified by a URI. Only supports the file and content schemes.
     *
     * @param uri     Image URI
     * @param options Decoder options
     * @return Bitmap
     */
    private Bitmap loadBitmapFromUri(Uri uri, BitmapFactory.Options options) {
        // A fresh stream is opened because the bounds pass already read and closed its own. A null
        // uri, or an android.resource or other scheme, only logs a warning and returns null.
        final String tag = "FitSizeImageView";
        Bitmap bitmap = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
                InputStream stream = null;
                try {
                    stream = getContext().getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(stream, null, options);
                } catch (Exception e) {
                    Log.w(tag, "Unable to open content: " + uri, e);
                } finally {
                    // The stream is closed in finally whether decoding succeeded or threw; it
                    // stays null if openInputStream failed.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Log.w(tag, "Unable to close content: " + uri, e);
                        }
                    }
                }
            } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
                Log.w(tag, "Unable to close content: " + uri);
            } else {
                Log.w(tag, "Unable to close content: " + uri);
            }
        }
        return bitmap;
    }

    /**
     * Fills options.outWidth and outHeight from the uri's stream, relying on the caller having set
     * inJustDecodeBounds; the decode result is discarded, and a null uri or unsupported scheme
     * leaves options untouched.
     */
    private void readBoundsFromUri(Uri uri, BitmapFactory.Options options) {
        final String tag = "FitSizeImageView";

        if (uri != null) {
            String scheme = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
                InputStream stream = null;
                try {
                    stream = getContext().getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(stream, null, options);
                } catch (Exception e) {
                    Log.w(tag, "Unable to open content: " + uri, e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Log.w("ImageView", "Unable to close content: " + uri, e);
                        }
                    }
                }
            } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
                Log.w(tag, "Unable to close content: " + uri);
            } else {
                Log.w(tag, "Unable to close content: " + uri);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        // Before layout the target is the screen size; a null decode falls back to the framework's
        // full-size resource load.
        Bitmap bmp = decodeSampledBitmapFromResource(resId, getWidth(), getHeight());
        if (bmp == null) {
            super.setImageResource(resId);
        } else {
            super.setImageBitmap(bmp);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        // Unlike setImageResource there is no fallback: an unreadable or unsupported uri passes
        // null straight to setImageBitmap.
        super.setImageBitmap(decodeSampledBitmapFromUri(uri, getWidth(), getHeight()));
    }


}
