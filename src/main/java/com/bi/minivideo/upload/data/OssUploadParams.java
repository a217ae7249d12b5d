package com.bi.minivideo.upload.data;

import com.bi.basesdk.oss.FileObjsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What UploadService uploads: the credentials, and for each file (cover, video) the object name,
 * the url it is served at and its local path, in one order.
 */
public class OssUploadParams {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String endpoint;
    public String bucket;
    public List<String> fileNameList = new ArrayList<>();
    public List<String> urlList = new ArrayList<>();
    public List<String> filePathList = new ArrayList<>();

    public static OssUploadParams obtain(OssInfoBean info) {
        OssUploadParams params = new OssUploadParams();
        params.accessKeyId = info.accessKeyId;
        params.accessKeySecret = info.accessKeySecret;
        params.securityToken = info.securityToken;
        params.endpoint = info.endpoint;
        params.bucket = info.bucket;
        if (info.fileObjs != null) {
            for (FileObjsBean file : info.fileObjs) {
                params.fileNameList.add(file.getFileName());
                params.urlList.add(file.getUrl());
            }
        }
        return params;
    }
}
