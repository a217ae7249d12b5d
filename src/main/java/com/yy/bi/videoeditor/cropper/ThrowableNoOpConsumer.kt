/*
 * Error handler that discards any throwable it receives and does nothing.
 */
package com.yy.bi.videoeditor.cropper

import io.reactivex.functions.Consumer

internal object ThrowableNoOpConsumer : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {}
}
