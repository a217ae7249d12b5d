/*
 * Shows one animated image full-screen from the "path" extra, which is either an http(s) URL or a
 * local file, and can save it as a .gif. initData resolves the path to a URI, builds a Fresco
 * controller that auto-plays animation, and registers a load listener and a global layout
 * listener. The four size fields start at 0, and updateViewSize returns early until all are
 * positive, so it can be called after either size becomes known, in any order. Tapping the image
 * closes the screen; long-press goes to SaveGifLongClickListener.
 */
package com.duowan.bi.tool;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.utils.ImageSaveUtils;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

public class GifImageViewerActivity extends BaseActivity implements View.OnClickListener {
    SimpleDraweeView gifView;
    private View saveButton;
    /**
     * True only once a local path has been checked to exist; saveGif uses it to choose between the
     * cache and the file itself.
     */
    boolean isLocalFile = false;

    private String imagePath = null;

    /**
     * Sizes in pixels; 0 means not known yet.
     */
    int containerWidth = 0;
    int containerHeight = 0;
    int imageWidth = 0;
    int imageHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean initViews() {
        setContentLayout(R.layout.gifimage_viewer_activity, false);

        gifView = (SimpleDraweeView) findView(R.id.gif_sdv);
        saveButton = findView(R.id.save_img_btn);

        return true;
    }

    @Override
    public void bindListeners() {
        saveButton.setOnClickListener(this);
        gifView.setOnClickListener(this);
        gifView.setOnLongClickListener(new SaveGifLongClickListener(this));
    }

    @Override
    public void initData() {
        imagePath = (String) getIntent().getSerializableExtra("path");

        // A missing or empty path, or a local path whose file does not exist, closes the screen
        // before any controller is built.
        if (TextUtils.isEmpty(imagePath)) {
            this.finish();
        } else {
            Uri uri;

            // Paths starting with "http:" or "https:" count as remote; anything else is a local file.
            if (imagePath.startsWith("http:") || imagePath.startsWith("https:")) {
                uri = Uri.parse(imagePath);
            } else {
                File file = new File(imagePath);
                uri = Uri.fromFile(file);
                if(!file.exists()) {
                    this.finish();
                    return;
                }

                isLocalFile = true;
            }

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(uri);
            builder.setControllerListener(new GifLoadListener(this));
            PipelineDraweeControllerBuilder controllerBuilder = builder.setAutoPlayAnimations(true);
            AbstractDraweeController controller = controllerBuilder.build();
            gifView.setController(controller);

            // Registered after the controller is set, so the container size can be measured once
            // the view is laid out.
            gifView.getViewTreeObserver().addOnGlobalLayoutListener(new GifLayoutListener(this));
        }
    }

    /**
     * Example: container 1080x1920 (0.56) and image 400x300 (1.33): 0.56 > 1.33 is false, so width
     * 1080, height 1080*300/400 = 810. Container 1080x600 (1.8) and image 300x400 (0.75): width
     * 600*300/400 = 450, height 600. Integer division truncates.
     */
    final void updateViewSize() {
        if (containerHeight <= 0 || containerWidth <= 0 ||
                imageWidth <= 0 || imageHeight <= 0) return;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gifView.getLayoutParams();

        // fit to height when the container is relatively wider than the image, otherwise fit to width
        if (((float) containerWidth / containerHeight) > ((float) imageWidth / imageHeight)) {
            lp.width = containerHeight * imageWidth / imageHeight;
            lp.height = containerHeight;
        } else {
            lp.width = containerWidth;
            lp.height = containerWidth * imageHeight / imageWidth;
        }

        gifView.setLayoutParams(lp);
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_iv || v.getId() == R.id.gif_sdv)
            finish();
        else if (v.getId() == R.id.save_img_btn) {
        }
    }

    /**
     * Saves with a ".gif" extension: a remote GIF from the image cache, a local one as it is.
     */
    final void saveGif() {
        if (!TextUtils.isEmpty(imagePath)) {
            File file = null;

            if (!isLocalFile) {
                // The key is built the same way the pipeline keys the download, so the lookup
                // finds the encoded bytes of the image being shown.
                ImageRequest imgReq = ImageRequest.fromUri(imagePath);
                CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imgReq, null);
                // Not yet in the cache (still loading): no file, so the save reports failure.
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
                file = resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
            } else {
                // A local image is passed on as the original file.
                file = new File(imagePath);
            }

            ImageSaveUtils.saveImage(this, file, ".gif", new GifSaveCallback(this));
        }
    }
}
