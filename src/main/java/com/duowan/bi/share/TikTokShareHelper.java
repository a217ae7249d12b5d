/*
 * Shares one local image or one local video to TikTok through its open SDK. Both methods return
 * false for a null context or an empty path. Otherwise they wrap the single path in a list inside
 * the matching media object, attach the hashtag, and set the request state to a signature of the
 * path list. They then return whatever the SDK's share call reports.
 */
package com.duowan.bi.share;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.base.TikTokImageObject;
import com.bytedance.sdk.open.aweme.base.TikTokMediaContent;
import com.bytedance.sdk.open.aweme.base.TikTokVideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.dralavo.commonutil.util.SignUtil;

import java.util.ArrayList;

public class TikTokShareHelper {

    public static boolean shareImage(Context context, String imagePath, String hashTag) {
        if ((context == null) || TextUtils.isEmpty(imagePath)) {
            return false;
        }
        TiktokOpenApi tiktokOpenApi = TikTokOpenApiFactory.create(context, 1);

        Share.Request request = new Share.Request();
        TikTokImageObject imageObject = new TikTokImageObject();
        ArrayList<String> imagePaths = new ArrayList<>();
        imagePaths.add(imagePath);
        imageObject.mImagePaths = imagePaths;
        TikTokMediaContent mediaContent = new TikTokMediaContent();
        mediaContent.mMediaObject = imageObject;
        request.mHashTag = hashTag;
        request.mMediaContent = mediaContent;
        // The signed text is the list's string form, for example "[/sdcard/a.jpg]" for one path.
        request.mState = SignUtil.sign(imagePaths.toString());

        // The SDK's result is returned directly; a false from the guard above looks the same to
        // callers.
        return tiktokOpenApi.share(request);
    }

    public static boolean shareVideo(Context context, String videoPath, String hashTag) {
        // Same guard as shareImage: a null context or empty path returns false before any SDK
        // object is made.
        if ((context == null) || TextUtils.isEmpty(videoPath)) {
            return false;
        }
        TiktokOpenApi tiktokOpenApi = TikTokOpenApiFactory.create(context, 1);

        Share.Request request = new Share.Request();
        TikTokVideoObject videoObject = new TikTokVideoObject();
        ArrayList<String> videos = new ArrayList<>();
        videos.add(videoPath);
        videoObject.mVideoPaths = videos;
        request.mHashTag = hashTag;

        TikTokMediaContent mediaContent = new TikTokMediaContent();
        mediaContent.mMediaObject = videoObject;
        request.mMediaContent = mediaContent;
        // Signed the same way as the image path list, for example "[/sdcard/v.mp4]" for a single
        // video.
        request.mState = SignUtil.sign(videos.toString());

        return tiktokOpenApi.share(request);
    }
}
