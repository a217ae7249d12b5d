/*
 * Subscribes to a decoded-image data source only to release it. On a result it takes the image
 * reference and then closes both the data source and the reference. On failure it prints the
 * cause. Nothing is passed on to any caller.
 */
package com.yy.imageloader;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;

class CloseableImageSubscriber extends BaseDataSubscriber<CloseableReference<CloseableImage>> {

    @Override
    public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        CloseableReference<CloseableImage> imageReference = dataSource.getResult();
        if (imageReference != null) {
            try {
                final CloseableImage closeableImage = imageReference.get();
            } catch (Throwable ex) {
                ex.printStackTrace();
            } finally {
                // Fresco image references hold pooled memory until closed, so the reference is
                // closed here after the data source, even if reading the image threw.
                if (dataSource != null) {
                    dataSource.close();
                    CloseableReference.closeSafely(imageReference);
                }
            }
        }
    }

    @Override
    public void onFailureImpl(DataSource dataSource) {
        Throwable throwable = dataSource.getFailureCause();
        if(throwable != null) {
            throwable.printStackTrace();
        }
    }
}
