/*
 * Builds the single, lazily created Retrofit instance that MusicServiceImpl uses. It points at the
 * WUP address and converts bodies with the WUP converter under the "commui" servant name. The
 * interceptor fills a tId field with the current user's uid, app version and guid. It builds a new
 * UserId each time it is asked for one.
 */
package com.bi.musicstore.music

import com.duowan.bi.model.UserModel
import com.duowan.bi.proto.zb.wup.DefaultWupAddressCallback
import com.duowan.bi.utils.CommonUtils
import com.funbox.lang.wup.WupMaster
import com.dralavo.kt.download.client.HttpClientHolder
import com.dralavo.musicstore.ZCOMM.UserId
import com.dralavo.net.wup.converter.WupConverterFactory
import com.dralavo.net.wup.converter.WupRequestInterceptor

import retrofit2.RetrofitEx
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

private const val sDefaultServantName = "commui"

private val mWupRequestInterceptor = object : WupRequestInterceptor<UserId>() {
    override fun getFieldValue(): UserId? {
        return UserId().apply {
            iAppId = 1
            // Signed-out users, who have no profile, are sent uid 0.
            lUid = if (UserModel.getUserProfile() != null) UserModel.getUserProfile().tId.lUid else 0L
            sVersion = CommonUtils.getAppVersion()
            sGuid = CommonUtils.getOldGuid()
        }
    }

    override fun getFieldName(): String {
        return "tId"
    }
}

/**
 * The address is resolved once, on first access, so later changes to the WUP address setting are
 * not seen by this instance.
 */
val sRetrofit: RetrofitEx by lazy {
    RetrofitEx.Builder()
            .baseUrl(getWupUrl())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(WupConverterFactory.create(sDefaultServantName, mWupRequestInterceptor))
            .client(HttpClientHolder.client)
            .build()
}

// Ensures the address has an http scheme and a trailing slash; with no address set in the
// callback, the WUP client's setting is used, as for the app's other WUP services
private fun getWupUrl(): String {
    var url = DefaultWupAddressCallback().address
    if (url.isEmpty()) {
        url = System.getProperty(WupMaster.ADDRESS_PROPERTY) ?: ""
    }
    if (!url.startsWith("http://")) {
        url = "http://$url"
    }
    if (!url.endsWith("/")) {
        url = "$url/"
    }
    return url
}
