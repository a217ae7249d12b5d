/*
 * Contract for launching image, video and music pickers and croppers from a Fragment, each with a
 * request code. Their results are parsed from the requestCode, resultCode and Intent handed back
 * to onActivityResult. It also requests text-to-speech output, reported through a
 * TaskExecuteListener.
 */
package com.yy.bi.videoeditor.media;

import android.content.Intent;
import android.net.Uri;
import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.interfaces.TaskExecuteListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 图片、视频、音频选择器
 */
public interface MediaPicker {
    /**
     * Flag annotation: each value is its own bit, so filters combine with bitwise OR, e.g.
     * IMAGE_TYPE_JPG | IMAGE_TYPE_PNG = 1 | 2 = 3.
     */
    @IntDef(flag = true,
            value = {
                    IMAGE_TYPE_JPG,
                    IMAGE_TYPE_PNG,
                    IMAGE_TYPE_GIF,
                    IMAGE_TYPE_WEBP,
            })
    @Retention(RetentionPolicy.SOURCE)
    @interface ImageType {

    }

    /* default = ALL*/
    int IMAGE_TYPE_ALL = -1;
    /**
     * IMAGE_TYPE_ALL is -1, which has every bit set, so it matches all four flags.
     */
    int IMAGE_TYPE_JPG = 1;
    int IMAGE_TYPE_PNG = 1 << 1;
    int IMAGE_TYPE_GIF = 1 << 2;
    int IMAGE_TYPE_WEBP = 1 << 3;

    void startMediaPickerForResult(Fragment fragment, int rc, String[] pathArray, int maxCount, @ImageType int imageTypeFilter);

    void startVideoPickerForResult(Fragment fragment, int rc, String[] pathArray, int maxCount);

    void startImagePickerForResult(Fragment fragment, int rc, @ImageType int filterImageType);

    void startVideoCropperForResult(Fragment fragment, String srcPath, String outputPath, long startTime, int caculateWidth, int caculateHeight, int caculateFrameRate, int caculateBitRate, int requestCode);

    void startMusicPickerForResult(Fragment fragment, int rc, String[] pathArray, int maxCount);

    void startMusicCropperForResult(Fragment fragment, String srcPath, String destPath, int startMs, String title, String hotKey, int requestCode);

    /**
     * Each parse method takes the three onActivityResult arguments and returns the picked path,
     * Uri, int crop result or MusicBean.
     */
    String parseMediaResult(int requestCode, int resultCode, Intent data);

    String parseVideoResult(int requestCode, int resultCode, Intent data);

    Uri parseImageResult(int requestCode, int resultCode, Intent data);

    int parseVideoCropResult(int requestCode, int resultCode, Intent data);

    int parseMusicCropResult(int requestCode, int resultCode, Intent data);

    MusicBean parseMusicResult(int requestCode, int resultCode, Intent data);

    void getTTS(String text, String vcn, int speed, int pitch, int volume, String outputPath, TaskExecuteListener callback);
}
