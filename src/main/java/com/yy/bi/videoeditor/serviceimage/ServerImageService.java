/*
 * Declares server-side image making: upload a file to get a url, start a job from that url and an
 * effect id, poll the job by its task id, and turn a code into a message.
 */
package com.yy.bi.videoeditor.serviceimage;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.athena.annotation.ProguardKeepClass;

/**
 * 图片制作服务器接口
 */
@ProguardKeepClass
public interface ServerImageService {

    /**
     * @return 返回上传文件成功后，服务器返回的文件地址，失败返回null
     */
    @Nullable
    String uploadImage(@NotNull File file);

    /**
     * @param srcImgUrl 原图地址
     * @param effectId  特效id
     * @return 服务器图片制作任务id
     */
    @Nullable
    String makeImageByServer(@NotNull String srcImgUrl, @NotNull String effectId);

    /**
     * null说明出错了
     */
    ImageStateResult.ImageMakeResult queryServerImageState(@NotNull String taskId);

    String getMsgByCode(int code);
}
