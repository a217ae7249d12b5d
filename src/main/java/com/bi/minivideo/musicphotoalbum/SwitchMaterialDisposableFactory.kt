/*
 * A function object that returns a new, empty CompositeDisposable on every invoke call.
 */
package com.bi.minivideo.musicphotoalbum

import io.reactivex.disposables.CompositeDisposable

internal object SwitchMaterialDisposableFactory : () -> CompositeDisposable {
    override fun invoke(): CompositeDisposable = CompositeDisposable()
}
