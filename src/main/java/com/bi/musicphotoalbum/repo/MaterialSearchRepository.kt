/*
 * A singleton that posts the selected media to the material search endpoint and returns matching
 * music materials. Callers must first set the URLs and OkHttpClient through the chainable setters.
 * The first searchMatchingMaterials call reads those lateinit fields to build the Retrofit API
 * once, and if they are unset it throws UninitializedPropertyAccessException. Because the API and
 * app version are built only once, setTestMode or setUrls calls made after the first search no
 * longer change the base URL. Each search builds its request with MaterialRequestBuilder, runs on
 * the IO scheduler and delivers results on the main thread.
 */
package com.bi.musicphotoalbum.repo

import android.content.pm.PackageInfo
import com.bi.musicphotoalbum.bean.MsResizeMediaInfo
import com.bi.utils.GsonHolder
import com.yy.commonutil.system.RuntimeContext
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * 根据所选媒体信息请求匹配的音乐素材
 */
object MaterialSearchRepository {

    private lateinit var mTestUrl: String
    private lateinit var mNormalUrl: String

    private var testMode = false

    private var api: SearchMaterialApi? = null

    private lateinit var mOkHttpClient: OkHttpClient

    private lateinit var mVersion: String

    private fun initApi() {
        if (api == null) {
            // The base URL is chosen from testMode only at this first build.
            val url = if (testMode) mTestUrl else mNormalUrl
            api = Retrofit
                .Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonHolder.gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(mOkHttpClient)
                .build()
                .create(SearchMaterialApi::class.java)

            mVersion = getAppVersion()
        }
    }

    fun setUrls(normalUrl: String, testUrl: String): MaterialSearchRepository {
        this.mNormalUrl = normalUrl
        this.mTestUrl = testUrl
        return this
    }

    fun getAppVersion(): String {
        val packageInfo = getPackageInfo()
        // Falls back to a fixed version string when the package info cannot be read.
        return if (packageInfo == null) "4.1.20" else packageInfo.versionName
    }

    fun setTestMode(testMode: Boolean): MaterialSearchRepository {
        this.testMode = testMode
        return this
    }

    fun setOkHttpClient(okHttpClient: OkHttpClient): MaterialSearchRepository {
        this.mOkHttpClient = okHttpClient
        return this
    }

    fun searchMatchingMaterials(
        list: List<MsResizeMediaInfo>,
        nextPage: Int
    ): Observable<SearchMaterialsult> {
        initApi()
        val request = MaterialRequestBuilder.buildRequest(
            list,
            nextPage
        )
        // The `!!` holds here because initApi has assigned api on this or an earlier call.
        return api!!.getMatchMaterialList(request, mVersion)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取包信息
     */
    fun getPackageInfo(): PackageInfo? {
        return try {
            val runtimeContext = RuntimeContext.getAppContext()
            runtimeContext.packageManager.getPackageInfo(runtimeContext.packageName, 0)
        } catch (e: Exception) {
            // Any failure while reading the package manager yields null, which getAppVersion then
            // replaces with its fallback.
            null
        }

    }
}
