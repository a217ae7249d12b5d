/*
 * Shows a single zoomable image, loaded through Fresco from either a web URL or a local file path.
 * setImgPath turns the path into a Uri. loadImage builds a rotated, downsampled request and swaps
 * it into the PhotoDraweeView. When loading completes, it hides the progress bar and passes the
 * decoded size to the view. Taps on the photo go to a listener set from outside.
 */
package com.duowan.bi.me.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import bi.photo.draweeview.OnPhotoTapListener;
import bi.photo.draweeview.PhotoDraweeView;

import com.duowan.bi.R;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

public class PhotoDraweeViewPreviewLayout extends RelativeLayout {
    private PhotoDraweeView photoView;
    private ProgressBar progressBar;

    public PhotoDraweeViewPreviewLayout(Context context) {
        this(context, null);
    }

    public PhotoDraweeViewPreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoDraweeViewPreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.material_localedited_preview_layout, this);
        photoView = (PhotoDraweeView) findViewById(R.id.photo_img_view);
        progressBar = (ProgressBar) findViewById(R.id.loading_pb);
    }


    /**
     * imgPath must not be null, since startsWith is called on it directly.
     */
    public void setImgPath(String imgPath) {
        Uri uri;
        // Only paths starting with "http:" or "https:" are parsed as URIs; every other string is
        // wrapped as a local File.
        if (imgPath.startsWith("http:") || imgPath.startsWith("https:")) {
            uri = Uri.parse(imgPath);
        } else {
            uri = Uri.fromFile(new File(imgPath));
        }
        loadImage(uri, photoView);
    }

    private void loadImage(Uri uri, final PhotoDraweeView photoView) {
        // The resize options ask the pipeline to decode at about half the screen size in each
        // direction, for example 540 by 960 on a 1080 by 1920 screen. Auto-rotate applies the
        // image's orientation data.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri).setAutoRotateEnabled(true)
                .setResizeOptions(new ResizeOptions((int) (ScreenUtil.getScreenWidth(AppContextHolder.getAppContext()) * 0.5), (int) (ScreenUtil.getScreenHeight(AppContextHolder.getAppContext()) * 0.5)));
        // Passing the current controller as the old one lets Fresco reuse it when this view loads
        // a new image.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(builder.build())
                .setOldController(photoView.getController());
        controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // The progress bar is hidden on failure as well as on success, so it never stays
                // up after a finished request.
                setLoading(false);
                ToastUtil.show("图片加载失败");
            }

            @Override
            public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                setLoading(false);
                // With no image info there is no size to hand over, so only the progress bar is
                // hidden.
                if (imageInfo == null) {
                    return;
                }
                // Hands the decoded width and height to the photo view once the final image is in
                // place.
                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });
        // Animated images start playing as soon as they are loaded.
        photoView.setController(controllerBuilder.setAutoPlayAnimations(true).build());
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
    }

    public void setOnTapListener(OnPhotoTapListener onTapListener) {
        photoView.setOnPhotoTapListener(onTapListener);
    }
}
