/*
 * A Fresco request listener that logs start and success for the stored uri, ignoring every other
 * request and producer event. The logged URI comes from the uri field set by the caller, not from
 * the ImageRequest passed in.
 */
package com.yy.imageloader;

import android.net.Uri;

import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Map;

import javax.annotation.Nullable;

import tv.athena.klog.api.KLog;

final class RequestLogListener implements RequestListener {
    /**
     * Set by the caller before the listener is attached. String.valueOf makes a null uri log as
     * "null" instead of throwing.
     */
    Uri uri;

    @Override
    public void onRequestStart(ImageRequest request, Object callerContext, String requestId,
                               boolean isPrefetch) {
        KLog.info("FrescoLoader", "ImageRequestBuilder onRequestStart " + String.valueOf(uri));
    }

    @Override
    public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
        KLog.info("FrescoLoader", "ImageRequestBuilder onRequestSuccess " + String.valueOf(uri));
    }

    /**
     * Failures and cancellations are not logged, so the log shows a start with no matching success
     * for such requests.
     */
    @Override
    public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable,
                                 boolean isPrefetch) {

    }

    @Override
    public void onRequestCancellation(String requestId) {

    }

    @Override
    public void onProducerStart(String requestId, String producerName) {

    }

    @Override
    public void onProducerEvent(String requestId, String producerName, String eventName) {

    }

    @Override
    public void onProducerFinishWithSuccess(String requestId, String producerName,
                                            @Nullable Map<String, String> extraMap) {

    }

    @Override
    public void onProducerFinishWithFailure(String requestId, String producerName, Throwable t,
                                            @Nullable Map<String, String> extraMap) {

    }

    @Override
    public void onProducerFinishWithCancellation(String requestId, String producerName,
                                                 @Nullable Map<String, String> extraMap) {

    }

    @Override
    public void onUltimateProducerReached(String requestId, String producerName, boolean successful) {

    }

    /**
     * Returning false tells Fresco that producers need not build extra-data maps for this
     * listener, which matches the producer callbacks ignoring them.
     */
    @Override
    public boolean requiresExtraMap(String requestId) {
        return false;
    }
}
