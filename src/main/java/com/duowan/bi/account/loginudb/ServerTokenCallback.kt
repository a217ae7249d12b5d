/*
 * Adapts an OkHttp Callback to a TaskExecutor callback: the response body is read as text and
 * parsed with Gson into LoginUdbPlaceholder. A network failure, a missing body (the !! throws and
 * is caught) or any parse exception delivers null instead. When callback is null, onResponse does
 * nothing.
 */
package com.duowan.bi.account.loginudb

import com.funbox.lang.utils.TaskExecutor
import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ServerTokenCallback : Callback {

    var callback: TaskExecutor.Callback<LoginUdbPlaceholder>? = null

    override fun onFailure(call: Call, e: IOException) {
        TaskExecutor.notifyCallback(callback, null)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        if (callback != null) {
            try {
                val res = response.body()!!.string()
                TaskExecutor.notifyCallback(callback, Gson().fromJson(res, LoginUdbPlaceholder::class.java))
            } catch (e: Exception) {
                TaskExecutor.notifyCallback(callback, null)
            }

        }
    }
}
