/*
 * Shows pictures in Fresco drawee views and makes smaller JPEG copies of pictures. Every display
 * overload turns its input (url, path, uri or resource id) into a uri and ends in loadImageUri,
 * which builds a controller for the view. compressPictures runs on a new thread, keeps gifs under
 * the size limit untouched, shrinks other pictures through compress, and posts each result to the
 * main thread.
 */
package com.duowan.bi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows pictures in drawee views (a url, a local path, a uri or a drawable resource; gifs play),
 * and makes smaller copies of pictures before they are uploaded.
 */
public class ImageSelectorUtil {
    /**
     * The longest side, in pixels, that a compressed copy may keep.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes; a gif larger than this is reported instead of kept.
     */
    private static final long MAX_GIF_BYTES = 5L * 1024 * 1024;

    public interface OnCompressPicListener {
        /** The compressed files, in the order given (gifs as they were). */
        void onCompressPath(ArrayList<String> paths);

        /** A gif that is too large to send. */
        void onGiftPathError(String gifPath, String error);
    }

    /**
     * Empty input gives null, which clears the view; a path starting with "/" becomes a file uri;
     * anything else (http, content, res) is parsed as it stands.
     */
    private static Uri toUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("/")) {
            return Uri.fromFile(new File(url));
        }
        return Uri.parse(url);
    }

    /**
     * Shows uri in the view; resize (may be null) decodes it smaller, listener (may be null) hears
     * the load, autoPlay plays animations.
     */
    public static void loadImageUri(SimpleDraweeView view, Uri uri, ResizeOptions resize,
                                    ControllerListener<ImageInfo> listener, boolean autoPlay) {
        if (view == null) {
            return;
        }
        // A null uri clears the view instead of keeping an older picture.
        if (uri == null) {
            view.setImageURI((Uri) null);
            return;
        }
        // A null resize decodes the picture at full size.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(resize).build();
        // Passing the view's current controller lets Fresco reuse it instead of building one from
        // scratch.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setControllerListener(listener)
                .setAutoPlayAnimations(autoPlay)
                .build();
        view.setController(controller);
    }

    public static void loadImage(SimpleDraweeView view, Uri uri, ResizeOptions resize,
                                 ControllerListener<ImageInfo> listener, boolean autoPlay) {
        loadImageUri(view, uri, resize, listener, autoPlay);
    }

    public static void loadImage(SimpleDraweeView view, Uri uri, ResizeOptions resize,
                                 ControllerListener<ImageInfo> listener) {
        // Overloads that take no autoPlay flag play animations.
        loadImageUri(view, uri, resize, listener, true);
    }

    public static void loadImage(SimpleDraweeView view, String url, ControllerListener<ImageInfo> listener) {
        loadImageUri(view, toUri(url), null, listener, true);
    }

    public static void loadImage(SimpleDraweeView view, String url, boolean autoPlay) {
        loadImageUri(view, toUri(url), null, null, autoPlay);
    }

    public static void loadImage(SimpleDraweeView view, String url) {
        loadImageUri(view, toUri(url), null, null, true);
    }

    public static void loadImage(SimpleDraweeView view, int resId) {
        loadImageRes(view, resId);
    }

    public static void loadImageUrl(SimpleDraweeView view, String url) {
        loadImage(view, url);
    }

    public static void loadUri(SimpleDraweeView view, Uri uri) {
        loadImageUri(view, uri, null, null, true);
    }

    public static void load(SimpleDraweeView view, String url) {
        loadImage(view, url);
    }

    public static void load(SimpleDraweeView view, String url, ResizeOptions resize) {
        loadImageUri(view, toUri(url), resize, null, true);
    }

    public static void displayImage(SimpleDraweeView view, String url) {
        loadImage(view, url);
    }

    public static void displayImage(SimpleDraweeView view, int resId) {
        loadImageRes(view, resId);
    }

    /**
     * Shows a drawable resource of the app.
     */
    public static void loadImageRes(SimpleDraweeView view, int resId) {
        // The resource id becomes the path of a "res" scheme uri, which Fresco resolves to a
        // drawable of the app.
        loadImageUri(view, new Uri.Builder().scheme("res").path(String.valueOf(resId)).build(), null, null, true);
    }

    public static void displayImageRes(SimpleDraweeView view, int resId) {
        loadImageRes(view, resId);
    }

    public static void displayResImage(SimpleDraweeView view, int resId) {
        loadImageRes(view, resId);
    }

    public static void displayResource(SimpleDraweeView view, int resId) {
        loadImageRes(view, resId);
    }

    public static void loadResImage(SimpleDraweeView view, int resId) {
        loadImageRes(view, resId);
    }

    public static void loadResource(SimpleDraweeView view, int resId) {
        loadImageRes(view, resId);
    }

    /**
     * Writes a copy of each picture, at most MAX_SIDE pixels on its longer side, as JPEG into the
     * temp folder, off the main thread; the listener hears on the main thread. Gifs are kept as
     * they are (a too large one is reported and left out); a picture that cannot be read is left
     * out.
     */
    public static void compressPictures(final List<String> paths, final OnCompressPicListener listener) {
        // Posting through a main-looper handler is what puts both callbacks on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call starts its own thread; a null or empty list still answers, with an empty list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> result = new ArrayList<>();
                if (paths != null) {
                    for (final String path : paths) {
                        if (UrlStringUtils.isGif(path)) {
                            // For example, a 6 MB gif is reported through onGiftPathError and left
                            // out, while a 4 MB one is kept with its path unchanged.
                            if (new File(path).length() > MAX_GIF_BYTES) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onGiftPathError(path, "gif too large");
                                    }
                                });
                            } else {
                                result.add(path);
                            }
                            // Gifs skip compress, which would write them as a single-frame JPEG.
                            continue;
                        }
                        // A picture that cannot be decoded or written gives null and is dropped
                        // without a callback.
                        String out = compress(path);
                        if (out != null) {
                            result.add(out);
                        }
                    }
                }
                // Posted after every gif error on the same handler, so the errors reach the
                // listener before the list does.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompressPath(result);
                    }
                });
            }
        }, "compress-pictures").start();
    }

    private static String compress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read and no pixels are loaded.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles until the longer side fits; for example, 4000 × 3000 needs 4000 / 4 =
        // 1000 ≤ 1280, so sample 4 gives about 1000 × 750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // New options, so inJustDecodeBounds is off and this decode really loads pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // For example, "a.png" becomes "compress_<millis>_a.png.jpg" in the SdTemp cache folder,
        // so repeated compressions of one file do not collide.
        File out = new File(CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp),
                "compress_" + System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            // The bitmap is recycled whether the write worked or not; the path returned above is
            // only a string and stays valid.
            bitmap.recycle();
        }
    }
}
