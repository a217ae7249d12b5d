/*
 * Relays each result to the delegate consumer; a null delegate silently swallows it.
 */
package com.yy.network.wup;

import io.reactivex.functions.Consumer;

final class ResultConsumerForwarder implements Consumer<WupResponse> {

    Consumer delegate;

    @Override
    public void accept(WupResponse result) throws Exception {
        if (delegate != null) {
            delegate.accept(result);
        }
    }

}
