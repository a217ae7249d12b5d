package com.dralavo.davinci.editor.module

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.util.DavinciLog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs [call] and reports on [state]: LOADING at once, then LOADED (after [onData] took the
 * payload) or FAILED, on the main thread (Retrofit hands its callbacks to the main thread only where it
 * sees Dalvik). A missing service (no option yet) fails at once.
 */
internal fun <T> enqueueMaterialCall(call: Call<Result<T>>?, state: MutableLiveData<LoadResult>,
                                     totalPage: (T) -> Int, onData: (T) -> Unit) {
    if (call == null) {
        state.value = LoadResult(LoadResult.FAILED)
        return
    }
    state.value = LoadResult(LoadResult.LOADING)
    call.enqueue(object : Callback<Result<T>> {
        override fun onResponse(call: Call<Result<T>>, response: Response<Result<T>>) = onMain {
            val data = response.body()?.takeIf { it.isSuccess() }?.data
            if (data == null) {
                DavinciLog.instance.error("MaterialCalls", "${call.request().url()} answered ${response.code()} ${response.body()?.msg}")
                state.value = LoadResult(LoadResult.FAILED)
            } else {
                onData(data)
                state.value = LoadResult(LoadResult.LOADED, totalPage(data))
            }
        }

        override fun onFailure(call: Call<Result<T>>, t: Throwable) = onMain {
            DavinciLog.instance.error("MaterialCalls", "${call.request().url()} failed: $t")
            state.value = LoadResult(LoadResult.FAILED)
        }
    })
}

private fun onMain(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
}
