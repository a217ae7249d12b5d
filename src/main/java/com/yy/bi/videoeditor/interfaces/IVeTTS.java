package com.yy.bi.videoeditor.interfaces;

/**
 * 组件内用来文字转语音的方法
 */
public interface IVeTTS {
    /**
     * 文字转语音的接口
     *
     * @param text       要转的文字
     * @param vcn        通道
     * @param speed      语速
     * @param volume     音量
     * @param pitch      音调
     * @param outputPath 生成的文件存储路径
     * @param listener   结果回调
     */
    void getTTS(String text, String vcn, int speed, int volume, int pitch, String outputPath, TaskExecuteListener listener);
}
