/*
 * Static entry points for the video editor: createEditFragment checks a VideoEditOptions for
 * required fields, then checks its resource and font directories on disk, and only then builds the
 * editing Fragment. Each failed check throws a VideoEditException that pairs a localized tip from
 * the Context's string resources with a plain message. The other methods pass straight through to
 * the image cropper screen, the effect recording screen and the parsing of that screen's result
 * Intent. The field checks must run before the disk checks, because the disk checks use the
 * options and their resource path without testing for null.
 */
package com.yy.bi.videoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.cropper.VEMaskImageCropperActivity;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.VideoInputBean;
import com.yy.bi.videoeditor.pojo.VideoOutputBean;
import com.yy.bi.videoeditor.record.EffectRecordActivity;
import com.bi.baseapi.media.EffectRecordData;
import com.yy.bi.videoeditor.ui.VideoEditFragment;

import java.io.File;
import java.util.List;

/**
 * 视频编辑启动器
 * 调用 createEditFragment 创建编辑Fragment
 */
public class VideoEditLauncher {

    /**
     * @param fragment    发起裁剪的Fragment，结果通过 onActivityResult 返回
     * @param inputFile   需要裁剪的图片文件
     * @param outputFile  裁剪出来的文件
     * @param aspectRatio 裁剪区域比例
     * @param cropMode    传给裁剪页的模式参数
     * @param requestCode 请求码
     */
    public static void cropImage(Fragment fragment, Uri inputFile, Uri outputFile, Rect aspectRatio, String cropMode, int requestCode) {
        VEMaskImageCropperActivity.start(fragment, inputFile, outputFile, aspectRatio, cropMode, requestCode);
    }

    // 编辑参数校验
    private static void validateOptions(Context context, @Nullable VideoEditOptions videoEditOptions) throws VideoEditException {
        // params holds the message for developers, while each check takes its tip from its own
        // string resource, error1 to error8.
        String params;
        // The checks run in a fixed order and the first failure throws, so a call reports at most
        // one problem.
        if (videoEditOptions == null) {
            params = "VideoEditOptions can not be null!";
            throw new VideoEditException(context.getString(R.string.video_editor_params_error1), params);
        }

        {// inputResourcePath
            String inputResourcePath = videoEditOptions.inputResourcePath;
            // An empty path fails the same as null; only the length is tested, so a path made of
            // spaces passes.
            if (inputResourcePath == null || inputResourcePath.length() <= 0) {
                params = "VideoEditOptions.inputResourcePath can not be null!";
                throw new VideoEditException(context.getString(R.string.video_editor_params_error2), params);
            }
        }

        {// outputVideoPath
            String outputVideoPath = videoEditOptions.outputVideoPath;
            if (outputVideoPath == null || outputVideoPath.length() <= 0) {
                params = "VideoEditOptions.outputVideoPath can not be null!";
                throw new VideoEditException(context.getString(R.string.video_editor_params_error3), params);
            }
        }

        {// inputList
            List<InputBean> inputWrapperList = videoEditOptions.inputBeanList;
            // Only null is rejected; an empty list passes.
            if (inputWrapperList == null) {
                params = "VideoEditOptions.inputListBean can not be null!";
                throw new VideoEditException(context.getString(R.string.video_editor_params_error4), params);
            }
        }

        {// videoInputBean
            VideoInputBean videoInputBean = videoEditOptions.videoInputBean;
            if (videoInputBean == null) {
                params = "VideoEditOptions.videoInputBean can not be null!";
                throw new VideoEditException(context.getString(R.string.video_editor_params_error5), params);
            }

            // videoPath is tested only for null, not for being empty.
            if (videoInputBean.videoPath == null) {
                params = "VideoEditOptions.videoInputBean.videoPath can not be null!";
                throw new VideoEditException(context.getString(R.string.video_editor_params_error6), params);
            }


            // Either a single effect or a multi effect is enough; this throws only when both are
            // null.
            if (videoInputBean.videoEffect == null && videoInputBean.multiVideoEffect == null) {
                params = "VideoEditOptions.videoInputBean.videoEffect can not be null!";
                throw new VideoEditException(context.getString(R.string.video_editor_params_error7), params);
            }
        }

        {// videoOutputBean
            VideoOutputBean videoOutputBean = videoEditOptions.videoOutputBean;
            if (videoOutputBean == null) {
                params = "VideoEditOptions.videoOutputBean can not be null!";
                throw new VideoEditException(context.getString(R.string.video_editor_params_error8), params);
            }
        }
    }

    /**
     * 创建视频编辑Fragment
     *
     * @param context           Context
     * @param videoEditOptions  VideoEditOptions
     * @return Fragment
     * @throws VideoEditException 创建失败抛出错误.
     */
    public static Fragment createEditFragment(Context context, @NonNull VideoEditOptions videoEditOptions) throws VideoEditException {
        // The order matters: validateResources builds File objects from the options without null
        // tests, so validateOptions must throw first for null options or a missing resource path.
        validateOptions(context, videoEditOptions);
        validateResources(context, videoEditOptions);
        // Reached only when both checks pass; the same options object is handed to the Fragment.
        return VideoEditFragment.newInstance(videoEditOptions);
    }

    /**
     * 跳转特效录制界面
     * @param activity Activity
     * @param requestCode requestCode
     * @param inputBean inputBean
     * @param resourcePath resourcePath
     */
    public static void startEffectRecord(Activity activity, int requestCode, InputBean inputBean, String resourcePath) {
        EffectRecordActivity.start(activity, requestCode, inputBean, resourcePath);
    }

    /**
     * 特效录制返回值解析
     * @param resultCode resultCode
     * @param data Intent
     * @return  EffectRecordData
     */
    @Nullable
    public static EffectRecordData parseEffectRecordResult(int resultCode, @Nullable Intent data) {
        // Returns whatever EffectRecordActivity.parseResult gives, which may be null as annotated.
        return EffectRecordActivity.parseResult(resultCode, data);
    }

    // 素材目录和字体目录校验
    private static void validateResources(Context context, @Nullable VideoEditOptions videoEditOptions) throws VideoEditException {
        String params;
        // inputResourcePath is known to be non-empty here because validateOptions has already run.
        File file = new File(videoEditOptions.inputResourcePath);
        if (!file.exists()) {
            params = "inputResourcePath:" + videoEditOptions.inputResourcePath + " is not exist.";
            // All five disk checks share one tip resource, so the suffix (1) to (5) is the only
            // part of the tip that tells them apart.
            throw new VideoEditException(context.getString(R.string.video_editor_file_error) + "(1)", params);
        }

        if (!file.isDirectory()) {
            params = "requires directory, but it's file." + videoEditOptions.inputResourcePath;
            throw new VideoEditException(context.getString(R.string.video_editor_file_error) + "(2)", params);
        }

        // File.list returns null on an I/O error and an empty array for an empty directory; both
        // count as having no files.
        String[] list = file.list();
        if (list == null || list.length <= 0) {
            params = "inputResourcePath:" + videoEditOptions.inputResourcePath + " has no file.";
            throw new VideoEditException(context.getString(R.string.video_editor_file_error) + "(3)", params);
        }

        // The font directory only has to exist and be a directory; unlike the resource directory,
        // it may be empty.
        file = new File(videoEditOptions.fontResourcePath);
        if (!file.exists()) {
            params = "fontResourcePath:" + videoEditOptions.fontResourcePath + " is not exist.";
            throw new VideoEditException(context.getString(R.string.video_editor_file_error) + "(4)", params);
        }
        if (!file.isDirectory()) {
            params = "requires directory, but it's file." + videoEditOptions.fontResourcePath;
            throw new VideoEditException(context.getString(R.string.video_editor_file_error) + "(5)", params);
        }
    }
}
