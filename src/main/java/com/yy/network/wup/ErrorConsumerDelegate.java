/*
 * Forwards each error to the current delegate; errors are dropped while delegate is null.
 */
package com.yy.network.wup;

import io.reactivex.functions.Consumer;

final class ErrorConsumerDelegate implements Consumer<Throwable> {

    Consumer delegate;

    @Override
    public void accept(Throwable throwable) throws Exception {
        if (delegate != null) {
            delegate.accept(throwable);
        }
    }
}
