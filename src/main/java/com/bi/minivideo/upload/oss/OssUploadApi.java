/*
 * Retrofit interface with two calls, each taking the signed-in uid and web token as query
 * parameters. The GET asks for a publish token of a given type and wraps its reply in HttpResult.
 * The POST sends the publish parameters as the body, and its reply is read unwrapped.
 */
package com.bi.minivideo.upload.oss;

import com.bi.basesdk.http.HttpResult;
import com.bi.minivideo.upload.data.OssInfoBean;
import com.bi.minivideo.upload.data.PublishVideoParams;
import com.bi.minivideo.upload.data.VideoInfoUploadRespBean;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The video publish API: STS credentials for the cover and the video, then the publish itself.
 */
public interface OssUploadApi {
    @GET("biugo-video/upload/oss/getPublishToken")
    Observable<HttpResult<OssInfoBean>> getPublishToken(@Query("uid") long uid, @Query("webToken") String webToken,
                                                        @Query("type") int type);

    @POST("biugo-video/video/publish")
    Observable<VideoInfoUploadRespBean> publishVideo(@Query("uid") long uid, @Query("webToken") String webToken,
                                                     @Body PublishVideoParams params);
}
