package com.duowan.bi.doutu.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.duowan.bi.entity.DouTuHotImg;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * A page of the hot picture popup: the picture whole in the middle (a GIF plays), from the phone
 * if it is there, else its GIF or still thumbnail.
 */
public class DouTuHotImgActionPopItemView extends FrameLayout {
    private final SimpleDraweeView imageView;
    private DouTuHotImg image;

    public DouTuHotImgActionPopItemView(Context context) {
        this(context, null);
    }

    public DouTuHotImgActionPopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new SimpleDraweeView(context);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void bindImage(DouTuHotImg image) {
        this.image = image;
        showImage();
    }

    /** The picture was changed (edited, or saved to the phone): it is shown again. */
    public void updateImage(DouTuHotImg image) {
        bindImage(image);
    }

    private void showImage() {
        if (image == null) {
            imageView.setController(null);
            return;
        }
        Uri uri = null;
        if (image.isLocal && !TextUtils.isEmpty(image.localPath)) {
            uri = Uri.fromFile(new File(image.localPath));
        } else if (image.pic_type == 2 && !TextUtils.isEmpty(image.fgif_thumb)) {
            uri = Uri.parse(image.fgif_thumb);
        } else if (!TextUtils.isEmpty(image.fthumb)) {
            uri = Uri.parse(image.fthumb);
        }
        if (uri == null) {
            imageView.setController(null);
            return;
        }
        imageView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setOldController(imageView.getController())
                .build());
    }
}
