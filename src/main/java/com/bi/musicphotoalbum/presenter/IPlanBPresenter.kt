package com.bi.musicphotoalbum.presenter

import com.duowan.bi.entity.MaterialItem
import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper

/**
 * 备用方案B接口
 */
interface IPlanBPresenter {
    /**
     * 进入动画开始
     */
    fun onEnterAnimationStart()

    /**
     * 进入动画结束
     */
    fun onEnterAimtaionEnd(height : Int)

    /**
     * 退出动画开始
     */
    fun onExitAimtaionStart()

    /**
     * 退出动画结束
     */
    fun onExitAnimationEnd()

    /**
     * 界面恢复可见
     */
    fun onVisibleForResume()

    /**
     * 暂停播放
     */
    fun pausePlay()

    /**
     * 继续播放
     */
    fun resumePlay()

    /**
     * 获取音乐的路径
     */
    fun getMusicPath() : String

    /**
     * 获取音乐的音量
     */
    fun getMusicVolume(data : MaterialItem) : Pair<Float, Float>

    /**
     * 获取音效文件的路径
     */
    fun getAudioFilePath() : String

    /**
     * 获取滤镜
     */
    fun getVideoFilterWrapper() : VideoFilterWrapper

    /**
     * 获取预览是否解绑
     */
    fun isPreviewDetach() : Boolean
}
