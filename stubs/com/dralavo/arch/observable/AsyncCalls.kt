// Replacement for the in-house arch library (not served), written from its callers: Kotlin form of AsyncMultiCallObservable.create.
package com.dralavo.arch.observable

import io.reactivex.Observable

fun <T> AsyncMultiCall<T>.toObservable(): Observable<T> = AsyncMultiCallObservable.create(this)
