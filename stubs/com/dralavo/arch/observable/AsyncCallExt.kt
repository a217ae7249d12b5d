// Stand-in for the maker's async-call helpers (not served), written from their callers: the Kotlin form of AsyncMultiCallObservable.create.
@file:JvmName("AsyncCallExt")

package com.dralavo.arch.observable

import io.reactivex.Observable

fun <T> AsyncMultiCall<T>.toObservable(): Observable<T> = AsyncMultiCallObservable.create(this)
