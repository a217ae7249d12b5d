package com.dralavo.storage.downloader

/**
 * Told the end of a download of [FileDownloader]; tag is the one given to download.
 */
abstract class FileCallback<T> {

    abstract fun onSuccess(tag: Any?, result: T)

    abstract fun onFailure(tag: Any?, result: T)
}
