package com.yy.bi.videoeditor.record

/**
 * End of turning a recorded video into a gif.
 */
interface IVideoToGifListener {
    fun onSuccess()

    fun onError(errorType: Int, errorMessage: String)
}
