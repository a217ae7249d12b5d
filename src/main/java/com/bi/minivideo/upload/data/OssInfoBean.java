package com.bi.minivideo.upload.data;

import androidx.annotation.Keep;

import com.bi.basesdk.oss.FileObjsBean;

import java.util.List;

/**
 * The server's STS credentials for one publish: where to upload, and a name and url for each file
 * (the cover first, then the video).
 */
@Keep
public class OssInfoBean {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String endpoint;
    public String bucket;
    public List<FileObjsBean> fileObjs;
}
