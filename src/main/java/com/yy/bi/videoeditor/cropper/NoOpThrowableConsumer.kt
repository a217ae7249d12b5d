/*
 * Error handler that discards any throwable without logging or rethrowing it.
 */
package com.yy.bi.videoeditor.cropper

import io.reactivex.functions.Consumer

internal object NoOpThrowableConsumer : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {}
}
