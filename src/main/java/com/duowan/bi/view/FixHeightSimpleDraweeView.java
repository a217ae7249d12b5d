/*
 * Replaces the drawee's default image loading with a Fresco controller. Once the final image
 * arrives, the controller sets the view's aspect ratio to the image's width over height, so a view
 * with a fixed height takes its width from the picture.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A picture of fixed height whose width follows the picture's proportions once it is loaded.
 */
public class FixHeightSimpleDraweeView extends SimpleDraweeView {

    public FixHeightSimpleDraweeView(Context context) {
        super(context);
    }

    public FixHeightSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // setOldController lets Fresco reuse the current controller rather than build a fresh one
        // on every call.
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setCallerContext(callerContext)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // The height check avoids dividing by zero; without image info the
                        // previous ratio stays. Example: a 400×200 image gives a ratio of 2.0, so
                        // a view 100 px high is given a width of 200 px.
                        if (imageInfo != null && imageInfo.getHeight() > 0) {
                            setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                        }
                    }
                })
                .build());
    }
}
