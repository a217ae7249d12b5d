package com.yy.bi.videoeditor.mediapicker;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import tv.athena.annotation.ProguardKeepClass;

/**
 * Kept intact by the ProGuard annotation. IMediaPicker$$AxisBinder creates the implementation
 * through an axis lookup.
 */
@ProguardKeepClass
public interface IMediaPicker {
    /**
     * 资源的类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MEDIA_TYPE_IMAGE,
            MEDIA_TYPE_VIDEO})
    public @interface MediaType {
    }

    /**
     * 图片
     */
    int MEDIA_TYPE_IMAGE = 1;

    /**
     * 视频
     */
    int MEDIA_TYPE_VIDEO = 2;


    /**
     * 图片的格式
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({IMAGE_TYPE_ALL,
            IMAGE_TYPE_JPG,
            IMAGE_TYPE_PNG,
            IMAGE_TYPE_GIF,
            IMAGE_TYPE_WEBP})
    public @interface ImageType {
    }

    /**
     * The format values are distinct bits (1, 2, 4, 8), so they can be OR-ed together, e.g.
     * JPG|PNG = 3. ALL is -1, which has every bit set.
     */
    int IMAGE_TYPE_ALL = -1;

    /**
     * JPG
     */
    int IMAGE_TYPE_JPG = 1;

    /**
     * PNG
     */
    int IMAGE_TYPE_PNG = 2;

    /**
     * GIF
     */
    int IMAGE_TYPE_GIF = 4;

    /**
     * webp
     */
    int IMAGE_TYPE_WEBP = 8;

    /**
     * 调用本地音频选择，带剪切
     *
     * @param fragment    容器
     * @param requestCode requestCode，方便设置监听
     * @param mimeTypes   选择的mine类型列表
     * @param maxCount    最大选择数目
     */
    void startMusicPickerForResult(Fragment fragment, int requestCode, String[] mimeTypes, int maxCount);

    /**
     * @param fragment    容器
     * @param requestCode requestCode，方便设置监听
     * @param mimeTypes   请求的mime类型列表
     * @param maxCount    最多选择的数目
     * @param musicId     最新选择的音乐id
     */
    void startMusicPickerForResult(Fragment fragment, int requestCode, String[] mimeTypes, int maxCount, String musicId);

    /**
     * 调用本地媒体选择
     *
     * @param fragment    容器
     * @param requestCode requestCode，方便设置监听
     * @param mimeTypes   选择的mine类型列表
     * @param maxCount    最大选择数目
     */
    void startMediaPickerForResult(Fragment fragment, int requestCode, String[] mimeTypes, int maxCount, int minSelectCount, boolean showCamImage);

    /**
     * mediaType takes a MEDIA_TYPE_* value and imageType takes an IMAGE_TYPE_* value.
     * MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO have the same numbers as UriResource.RESOURCE_TYPE_IMG
     * and RESOURCE_TYPE_VIDEO.
     */
    void startMediaPickerForResult(Fragment fragment, int requestCode, String[] mimeTypes, int maxCount, int minSelectCount, boolean showCamImage, int mediaType, int imageType);

    /**
     * 调用本地图片选择，带剪切，默认带window标志栏
     *
     * @param fragment     容器
     * @param requestCode  requestCode，方便设置监听
     * @param mimeTypes    选择的mine类型列表,默认拍照和gif不显示
     * @param crop         是否需要剪切
     * @param cropWidth    剪切裁剪宽度
     * @param cropHeight   剪切裁剪宽度
     * @param showWindBars 是否显示window标志栏
     */
    void startSingleMediaPickerForResult(Fragment fragment, int requestCode, @NonNull String[] mimeTypes, boolean crop, int cropWidth, int cropHeight, String showWindBars);

    /**
     * 调用本地图片选择，带剪切，默认带window标志栏
     *
     * @param activity     容器
     * @param requestCode  requestCode，方便设置监听
     * @param mimeTypes    选择的mine类型列表,默认拍照和gif不显示
     * @param crop         是否需要剪切
     * @param cropWidth    剪切裁剪宽度
     * @param cropHeight   剪切裁剪宽度
     * @param showWindBars 是否显示window标志栏
     */
    void startSingleMediaPickerForResult(Activity activity, int requestCode, @NonNull String[] mimeTypes, boolean crop, int cropWidth, int cropHeight, String showWindBars);

    /**
     * Unlike the start variants, this takes neither crop size nor camera options.
     */
    void justSingleMediaPickerForResult(Fragment fragment, int requestCode, @NonNull String[] mimeTypes, int maxCount);

    /**
     * maxDurationLimit must not be null. imageType takes an IMAGE_TYPE_* value.
     */
    void startMediaPickerForResult(Fragment fragment, int requestCode, @NonNull String[] mimeTypes, @NonNull int[] maxDurationLimit, boolean crop, int mCropWidth, int mCropHeight, int maxCount, boolean showCamImage, @ImageType int imageType, int minSelectCount);

    /**
     * The parse methods take the requestCode, resultCode and Intent from onActivityResult. Use the
     * same requestCode that was given to the matching start call.
     */
    UriResource parseImageResult(int requestCode, int resultCode, Intent data);

    /**
     * Plural form, for pickers started with a maxCount above one.
     */
    List<UriResource> parseImageResults(int requestCode, int resultCode, Intent data);

    UriResource parseVideoResult(int requestCode, int resultCode, Intent data);

    List<UriResource> parseVideoResults(int requestCode, int resultCode, Intent data);

    MusicBean parseMusicResult(int requestCode, int resultCode, Intent intent);

    /**
     * Unlike parseMusicResult, this returns an int rather than a MusicBean.
     */
    int parseMusicCropResult(int requestCode, int resultCode, Intent intent);

    String parseMediaResult(int requestCode, int resultCode, Intent data);

    /**
     * This is the only video picker that is started from an Activity.
     */
    void startVideoPickerWithoutCameraForResult(Activity activity, int requestCode, String[] mimeTypes, String emptyString, int maxCount);

    void startVideoPickerForResult(Fragment fragment, int requestCode, String[] formats, int param);

    /**
     * The cropper overloads differ in a few ways: Activity or Fragment host, whether videoDuration
     * is given, and the isWebp, isSaveEdited and isDelTempMedia flags. requestCode is always the
     * last parameter, separate from CODE_CROP_VIDEO.
     */
    void startVideoCropperForResult(Activity activity, String VIDEO_PATH, String mimeType, long videoLatestFrameAddTime, long videoDuration, int minTime, int maxTime, int CODE_CROP_VIDEO, int cropDialogStyle, int requestCode);

    void startVideoCropperForResult(Activity activity, String VIDEO_PATH, String mimeType, long videoLatestFrameAddTime, int minTime, int maxTime, int CODE_CROP_VIDEO, int cropDialogStyle, int requestCode);

    void startVideoCropperForResult(Activity activity, String VIDEO_PATH, String mimeType, long videoLatestFrameAddTime, long videoDuration, int minTime, int maxTime, int CODE_CROP_VIDEO, int cropDialogStyle, boolean isWebp, int requestCode);

    void startVideoCropperForResult(Fragment fragment, String VIDEO_PATH, String mimeType, long videoLatestFrameAddTime, int minTime, int maxTime, int CODE_CROP_VIDEO, int cropDialogStyle, boolean isWebp, int requestCode);

    void startVideoCropperForResult(Fragment fragment, String VIDEO_PATH, String mimeType, long videoLatestFrameAddTime, long videoDuration, int minTime, int maxTime, int CODE_CROP_VIDEO, int cropDialogStyle, int requestCode);

    void startVideoCropperForResult(Fragment fragment, String VIDEO_PATH, String mimeType, long videoLatestFrameAddTime, long videoDuration, int minTime, int maxTime, int CODE_CROP_VIDEO, int cropDialogStyle, boolean isSaveEdited, boolean isDelTempMedia, int requestCode);

    void startImagePickerForResult(Fragment fragment, int CODE_PICK_COVER, int type, boolean isFilter, @Nullable String mMineType, boolean mSaveToAlbum);

    /**
     * outputImage may be null.
     */
    void startImagePickerForResult(Fragment fragment, int CODE_CAMERA, @Nullable File outputImage, String mMimeType, int cropDialogStyle);

    /**
     * Reads the result of a startVideoCropperForResult call.
     */
    VideoCropResult parseVideoCropResult(int requestCode, int resultCode, Intent data);

    /**
     * 选择一个媒体跳转控制器
     *
     * @param fragment         容器
     * @param requestCode      requestCode，方便设置监听
     * @param mimeTypes        选择的mine类型列表,默认拍照和gif不显示
     * @param crop             是否需要剪切
     * @param cropWidth        剪切裁剪宽度
     * @param cropHeight       剪切裁剪宽度
     * @param showCamImage     是否显示cam图片
     * @param resourceSelected 已经选中的资源的URL
     * @param cropOptions      剪切选项列表
     */
    void startMediaPickerForResult(Fragment fragment, int requestCode, int mediaType, String[] mimeTypes, int maxCount, int minSelectCount, boolean crop, boolean showCamImage, int cropWidth, int cropHeight, ArrayList<String> resourceSelected, ArrayList<MediaCropOption> cropOptions);

    /**
     * 选择图片跳转控制器
     *
     * @param fragment        容器
     * @param requestCode     requestCode，方便设置监听
     * @param maxSelectCount  最大选择数目
     * @param crop            是否需要剪切
     * @param cropWidth       剪切裁剪宽度
     * @param cropHeight      剪切裁剪宽度
     * @param showCamImg      是否显示cam图片
     * @param selectedImage   选中的图片列表
     * @param cropOptionsList 剪切选项列表
     */
    void startImagePickerForResult(Fragment fragment, int requestCode, int maxSelectCount, boolean crop, boolean showCamImg, int cropWidth, int cropHeight, ArrayList<String> selectedImage, ArrayList<MediaCropOption> cropOptionsList);
}
