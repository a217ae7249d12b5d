/*
 * Fetches ads for two placements, the album page and the edit waiting page, and posts each into
 * its own LiveData. Both loaders go through requestAd, which tags the request with this instance's
 * hashCode and uses the network only, and onCleared cancels by that tag. A failure or an empty
 * body posts null, so observers must read null as "no ad".
 */
package com.duowan.bi.tool.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.duowan.bi.entity.AdInfoByPlaceRsp
import com.duowan.bi.net.ProtoCallback2
import com.duowan.bi.net.ProtoRequest
import com.duowan.bi.net.ProtoRequest2
import com.duowan.bi.net.ProtoResponse
import com.duowan.bi.net.ResponseCode2
import com.duowan.bi.proto.AdInfoByPlaceRequest
import com.funbox.lang.wup.CachePolicy

class MaterialEditADViewModel(application: Application) : AndroidViewModel(application) {
    val editWaitingAd = MutableLiveData<AdInfoByPlaceRsp>()

    val albumPageAd = MutableLiveData<AdInfoByPlaceRsp>()

    /* 获取广告 */
    fun loadAlbumPageAd() {
        requestAd(object : ProtoCallback2 {
            override fun onResponse(response: ProtoResponse) {
                val body = response.getResponse(AdInfoByPlaceRequest::class.java)
                // Any result code below ResponseCode2.SUCCESS counts as a failure.
                if (response.resultCode < ResponseCode2.SUCCESS
                    || body == null
                ) {
                    albumPageAd.postValue(null)
                    return
                }
                albumPageAd.postValue(body)
            }
        }, AdInfoByPlaceRequest("ALBUMPAGE"))
    }

    fun loadEditWaitingAd() {
        requestAd(object : ProtoCallback2 {
            override fun onResponse(response: ProtoResponse) {
                val body = response.getResponse(AdInfoByPlaceRequest::class.java)
                if (response.resultCode < ResponseCode2.SUCCESS
                    || body == null
                ) {
                    editWaitingAd.postValue(null)
                    return
                }
                editWaitingAd.postValue(body)
            }
        }, AdInfoByPlaceRequest("EDITWAITINGPAGE"))
    }

    override fun onCleared() {
        ProtoRequest.cancel(hashCode())
        super.onCleared()
    }

    /**
     * Both placements share one tag, so a single cancel in onCleared drops either request.
     */
    private fun requestAd(callback: ProtoCallback2, request: ProtoRequest2<*>) {
        ProtoRequest.create(hashCode(), request)
            .execute(CachePolicy.ONLY_NET, callback)
    }
}
