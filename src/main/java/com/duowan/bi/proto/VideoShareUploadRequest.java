/*
 * POSTs a shared video's bi id and URL, together with the current user's id, to the upload
 * endpoint on the video-share address.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.MaterialVideoShareRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.Address.AddressType;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

/**
 * 上传视频
 */
public class VideoShareUploadRequest extends ProtoRequest2<MaterialVideoShareRsp> {

    private long userId;
    private String biId;
    private String videoUrl;

    public VideoShareUploadRequest(String biId, String videoUrl) {
        this.biId = biId;
        this.videoUrl = videoUrl;
        // The uid is read once at construction. With no profile or tId it stays 0, and 0 is what
        // gets sent as uid.
        if (UserModel.getUserProfile() != null && UserModel.getUserProfile().tId != null) {
            userId = UserModel.getUserProfile().tId.lUid;
        }
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.addressType = AddressType.VIDEO_SHARE;
        builder.method = RequestMethod.POST;
        builder.path = "upload.php";
        builder.addParam("uid", userId);
        builder.addParam("bi_id", biId);
        builder.addParam("video_url", videoUrl);
    }
}
