/*
 * Runs file downloads through one shared Retrofit service and reports their progress to a
 * callback. The Retrofit instance and BaseApiService are created lazily on the first download,
 * unless a client was supplied earlier through initRetrofit. download launches a coroutine on the
 * main dispatcher, gets a channel of RequestResult updates from DownloadFileMultiCall and hands
 * each update to the callback by its status code.
 */
package com.dralavo.kt.download

import android.content.Context
import android.util.Log
import com.dralavo.kt.download.client.HttpClientHolder
import com.dralavo.kt.download.net.DownloadFileMultiCall
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object Downloader : CoroutineScope {

    private var retrofit: Retrofit? = null
    private var apiService: BaseApiService? = null
    private var debug: Boolean = false

    private const val DEFAULT_URL = "http://www.baidu.com"

    private var TAG = "KTDownloader"

    fun init(context: Context) {
        context.applicationContext
    }

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    /**
     * Only the first call that finds no Retrofit and gets a non-null client builds it. A null
     * client leaves it unset, so a later initApiService falls back to HttpClientHolder.client.
     */
    fun initRetrofit(client: OkHttpClient?) {
        if (retrofit == null) {
            if (client != null) {
                val builder = Retrofit.Builder()
                    .baseUrl(DEFAULT_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(CoroutineCallAdapterFactory())
                builder.client(client)
                retrofit = builder.build()
            }

        }
    }

    /**
     * Requires retrofit to be set; otherwise the !! throws.
     */
    fun <T> createService(c: Class<T>?): T {
        if (c == null) {
            throw RuntimeException("Api service is null!")
        }
        return retrofit!!.create(c)
    }

    fun initApiService() : Downloader? {
        if (retrofit == null) {
            initRetrofit(HttpClientHolder.client)
        }
        apiService = createService(BaseApiService::class.java)
        return this
    }

    fun downloadFile(
        url: String?, localPath: String?
    ): ReceiveChannel<RequestResult> {
        if (apiService == null) {
            initApiService()
        }
        return DownloadFileMultiCall().download(url, localPath, apiService)
    }

    fun download(
        tag: Any?,
        url: String?,
        localPath: String?,
        callback: FileCallback<RequestResult>?
    ) {
        launch {
            if (apiService == null) {
                initApiService()
            }
            if (debug) Log.d("HHHHH", "download start Thread: " + Thread.currentThread())
            callback?.onStart(tag)
            val channel = downloadFile(url, localPath)
            // consumeEach runs inside this coroutine on the main dispatcher, so every callback
            // runs on the main thread. The loop ends when the channel is closed.
            channel.consumeEach { requestResult ->
                if (debug) Log.d(TAG, "request: $requestResult" + " thread: " + Thread.currentThread())
                // Status 0 is an in-progress update, 1 is completion, and any other value is a
                // failure.
                when (requestResult.status) {
                    0 -> callback?.onLoading(tag, requestResult)
                    1 -> callback?.onSuccess(tag, requestResult)
                    else -> callback?.onFailure(tag, requestResult)
                }
            }
            if (debug) Log.d(TAG, "download End Thread: " +Thread.currentThread())
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
}
