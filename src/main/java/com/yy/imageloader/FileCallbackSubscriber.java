/*
 * Reports the outcome of a fetch for url to callback: on success it passes the file found in
 * Fresco's main disk cache, and on failure it passes null. Callers must set callback and url
 * before subscribing, because both fields are read when the result arrives. The file comes from
 * getFrescoImgFile, which returns null when the disk cache has no entry for that URL.
 */
package com.yy.imageloader;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;
import com.yy.commonutil.util.ImageCallbacks;
import com.yy.mobile.util.log.MLog;

class FileCallbackSubscriber extends BaseDataSubscriber<CloseableReference<CloseableImage>> {

    ImageCallbacks.ImageCallback callback;
    String url;

    @Override
    public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        MLog.debug("FrescoLoader", "====onNewResultImpl====");
        CloseableReference<CloseableImage> imageReference = dataSource.getResult();
        // A null callback skips reporting, but the data source and reference are still closed
        // below.
        if (callback != null) {
            callback.onResult(url, FrescoLoader.getFrescoImgFile(url));
        }
        if (dataSource != null) {
            try {
                // Closing releases the data source and the image reference even though the image
                // itself is never read. Only the disk-cache file is reported.
                dataSource.close();
                CloseableReference.closeSafely(imageReference);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onFailureImpl(DataSource dataSource) {
        MLog.debug("FrescoLoader", "====onFailureImpl====");
        if (callback != null) {
            callback.onResult(url, null);
        }
        Throwable throwable = dataSource.getFailureCause();
        if(throwable != null) {
            throwable.printStackTrace();
        }
    }
}
