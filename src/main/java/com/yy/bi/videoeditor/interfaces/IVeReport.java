package com.yy.bi.videoeditor.interfaces;

import androidx.annotation.NonNull;

/**
 * 组件用来上报事件的方法
 */
public interface IVeReport {
    /**
     * 记录特效组件发生的一些错误
     *
     * @param function 发生错误的方法
     * @param desc     错误描述
     */
    void onReportEvent(String function, String desc);


    /**
     * 记录特效组件发生的一些错误
     *
     * @param function 发生错误的方法
     * @param biName   用来做发生的错误定位
     * @param desc     错误描述
     */
    void onReportEvent(String function, String biName, String desc);

    /**
     * 记录特效组件发生的错误（主要是错误错误码）
     *
     * @param function 发生错误的方法
     * @param biName   用来做新增错误定位
     * @param code     错误码
     * @param desc     错误描述
     */
    void onReportEvent(String function, String biName, int code, String desc);

    /**
     * 记录特效组件内的错误
     *
     * @param e 抛出的错误
     */
    void logException(@NonNull Throwable e);
}
