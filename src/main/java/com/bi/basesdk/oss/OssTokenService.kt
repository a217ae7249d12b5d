/*
 * Builds the Retrofit VideoUploadApi and uses it to fetch OSS upload tokens, picking the logged-in
 * or the anonymous endpoint from the current login state. createApi sets api, which
 * fetchUploadToken reads.
 */
package com.bi.basesdk.oss

import com.bi.basesdk.http.DefaultEnvRepository
import com.bi.basesdk.http.EmptyBodyConverterFactory
import com.bi.basesdk.http.ResultConverters
import com.bi.basesdk.http.interceptor.RetryInterceptor
import com.bi.basesdk.upload.VideoUploadApi
import com.bi.basesdk.util.LoginUtil
import com.yy.mobile.http.OkhttpClientMgr
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class OssTokenService : DefaultEnvRepository<VideoUploadApi>(false) {

    override fun getType(): Class<VideoUploadApi> = VideoUploadApi::class.java

    override fun createApi(url: String) {
        // newBuilder makes a separate client that adds RetryInterceptor, so the client returned by
        // OkhttpClientMgr is not changed.
        val client: OkHttpClient = OkhttpClientMgr.getIns()
                .getOkHttpClient(4)
                .newBuilder()
                .addInterceptor(RetryInterceptor())
                .build()

        // Retrofit tries converter factories in the order they were added, so ResultConverters and
        // EmptyBodyConverterFactory get the first chance before Gson.
        api = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(ResultConverters.factory)
                .addConverterFactory(EmptyBodyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
                .create(getType())
    }

    /**
     * 取oss上传token
     * @param expectedFileCount 	期望有返回值的文件个数
     */
    fun fetchUploadToken(expectedFileCount: Int): Observable<OssTokenBean> {

        // Logged-in calls send uid and web token. The mapper then checks the count: asking for 2
        // and getting 1 file object ends the stream with UploadException.
        return if(LoginUtil.isLogin()) {
            api.run {
                getUploadTokenBean(
                        LoginUtil.getUid(),
                        LoginUtil.getWebToken(),
                        expectedFileCount
                )
                        .map(OssTokenMapper(expectedFileCount))
            }


        } else {
            // Anonymous calls send only the count and get the same checks from the anonymous
            // mapper.
            api.run {
                getUploadTokenAnonymity(
                        expectedFileCount
                )
                        .map(AnonymousOssTokenMapper(expectedFileCount))
            }

        }

    }


}
