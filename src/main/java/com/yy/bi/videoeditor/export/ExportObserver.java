/*
 * Adapts RxJava's Observer to an export callback: onNext goes to onResult and onError to
 * onFailure, while onComplete does nothing and onSubscribe is left to subclasses;
 * onResultWithExtras and onProgressPercent are optional hooks that do nothing unless overridden.
 */
package com.yy.bi.videoeditor.export;

import io.reactivex.Observer;

import java.util.Map;

/**
 * 导出过程回调。
 */
public abstract class ExportObserver<T> implements Observer<T> {

    /**
     * 返回处理的结果
     *
     * @param result 结果
     */
    public abstract void onResult(T result);

    public void onResultWithExtras(T result, Map<String, String> extras) {
    }

    /**
     * 失败产生的故障
     *
     * @param error 返回具体的故障
     */
    public abstract void onFailure(Throwable error);

    /**
     * 百分比相关的处理进度
     */
    public void onProgressPercent(int percent) {

    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    @Override
    public void onComplete() {
    }


    @Override
    public void onNext(T bean) {
        onResult(bean);
    }


}
