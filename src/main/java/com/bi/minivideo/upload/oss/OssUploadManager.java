/*
 * Lazily created singleton repository over OssUploadApi. Each call reads the uid and web token
 * from LoginUtil when the method is called, not when the returned Observable is subscribed. Token
 * replies are unwrapped here: a non-zero code or missing data becomes a ServerException on the
 * stream. The publish reply is passed on unchecked, so the caller reads its code.
 */
package com.bi.minivideo.upload.oss;

import com.bi.basesdk.http.DefaultEnvRepository;
import com.bi.basesdk.http.exception.ServerException;
import com.bi.basesdk.util.LoginUtil;
import com.bi.minivideo.upload.data.OssInfoBean;
import com.bi.minivideo.upload.data.PublishVideoParams;
import com.bi.minivideo.upload.data.VideoInfoUploadRespBean;

import io.reactivex.Observable;

/**
 * The signed-in user's requests of a video publish: the upload credentials, and the publish of
 * the uploaded video.
 */
public class OssUploadManager extends DefaultEnvRepository<OssUploadApi> {
    /**
     * Volatile, so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile OssUploadManager instance;

    private OssUploadManager() {
        super(false);
    }

    public static OssUploadManager getInstance() {
        if (instance == null) {
            synchronized (OssUploadManager.class) {
                if (instance == null) {
                    instance = new OssUploadManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected Class<OssUploadApi> getType() {
        return OssUploadApi.class;
    }

    /** Credentials for an ordinary publish. */
    public Observable<OssInfoBean> fetchOssInfo() {
        return fetchOssInfoForType(1);
    }

    public Observable<OssInfoBean> fetchOssInfoForType(int type) {
        // Throwing inside map turns a refused token into an onError for the subscriber instead of
        // a null value.
        return api.getPublishToken(LoginUtil.getUid(), LoginUtil.getWebToken(), type).map(result -> {
            if (result.code != 0 || result.data == null) {
                throw new ServerException(result.code);
            }
            return result.data;
        });
    }

    public Observable<VideoInfoUploadRespBean> publishVideo(PublishVideoParams params) {
        return api.publishVideo(LoginUtil.getUid(), LoginUtil.getWebToken(), params);
    }
}
