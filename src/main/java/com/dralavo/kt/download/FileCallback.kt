/*
 * Receives download lifecycle events, each carrying the caller's tag.
 */
package com.dralavo.kt.download

interface FileCallback<T> {
    fun onStart(tag: Any?)
    fun onLoading(tag: Any?, result: T)
    fun onSuccess(tag: Any?, result: T)
    fun onFailure(tag: Any?, result: T)
}
