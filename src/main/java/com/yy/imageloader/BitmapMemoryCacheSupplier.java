package com.yy.imageloader;

import android.app.ActivityManager;

import com.facebook.imagepipeline.cache.DefaultBitmapMemoryCacheParamsSupplier;

/**
 * Bitmap memory cache limits for the image pipeline, sized from the device's memory class.
 */
class BitmapMemoryCacheSupplier extends DefaultBitmapMemoryCacheParamsSupplier {

    BitmapMemoryCacheSupplier(ActivityManager activityManager) {
        super(activityManager);
    }
}
