/*
 * Sends the log-off request over the network and publishes its outcome to logoffResult for
 * SafeCenterActivity to observe.
 */
package com.duowan.bi.me.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.duowan.bi.proto.request.LogoffRequest
import com.duowan.bi.wup.ZB.LogoffRsp
import com.funbox.lang.wup.CachePolicy
import com.funbox.lang.wup.ProtoCallback
import com.funbox.lang.wup.WupMaster
import com.funbox.lang.wup.WupResponse

class SafeCenterViewModel : ViewModel() {
    val logoffResult: MutableLiveData<LogoffRsp> = MutableLiveData()

    fun requestLogOff() {
        WupMaster.create(LogoffRequest()).execute(CachePolicy.ONLY_NET, object : ProtoCallback {
            override fun onResponse(response: WupResponse) {
                val index = response.getResultCode(LogoffRequest::class.java)
                val rsp = response.getResponse(LogoffRequest::class.java)
                // A result code below zero or a missing body both post null, which the activity
                // shows as failure. postValue hands either value to the main thread.
                if (index > -1 && null != rsp) {
                    logoffResult.postValue(rsp)
                } else {
                    logoffResult.postValue(null)
                }
            }
        })
    }
}
