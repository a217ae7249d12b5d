// Replacement for yancy ImageSelector (com.yancy.imageselector, not served), written from its callers: shows one picture of the picker grid.
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Context context, String path, ImageView imageView);
}
