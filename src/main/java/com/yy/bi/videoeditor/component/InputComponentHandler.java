/*
 * Runs one kind of user input component through a chain of handlers: each node does its own work
 * in handleBySelf, then calls handleOrNext to pass the component on, and the last node reports
 * success. Cancellation is checked on the listener when a node starts and again before it
 * forwards. The propagated flag is copied from node to node and handed to onSuccess at the end.
 */
package com.yy.bi.videoeditor.component;

import androidx.annotation.NonNull;

/**
 * 用户输入组件的处理
 * <p>
 * <p>
 * 1. 做只处理自己任务的且当前注册的hadler，同时作为链表的节点。
 * <p>
 * 2. 链表的节点执行处理，每个节点发起抛异常/取消/成功，就是终止其他的用户输入处理和本次最终的处理。
 *
 * @param <T> 组件的处理类型.
 */
public abstract class InputComponentHandler<T extends BaseInputComponent> {

    /**
     * 传播性
     */
    public boolean propagated = false;

    /**
     * 链表的下一个节点.
     */
    private InputComponentHandler<T> next;

    /**
     * 补充一个为next
     *
     * @param next 实际的next
     * @return 设置后的next
     */
    public InputComponentHandler<T> setNext(InputComponentHandler<T> next) {
        this.next = next;
        // Returns the node just attached, so a.setNext(b).setNext(c) builds the chain a -> b -> c.
        return this.next;
    }

    /**
     * next
     *
     * @param component
     * @param listener
     */
    void handleOrNext(
            @NonNull T component,
            OnHandleListener listener) {
        if (listener.isCanceled()) {
            listener.onCancel();
        } else if (next != null) {
            next.propagated = propagated;
            next.handle(component, listener);
        } else {
            listener.onSuccess(component, this, propagated);
        }

    }


    /**
     * handle逻辑处理
     *
     * @param component
     */
    public final void handle(
            @NonNull T component,
            OnHandleListener listener) {
        if (listener.isCanceled()) {
            listener.onCancel();
        } else {
            handleBySelf(component, listener);
        }
    }

    abstract void handleBySelf(@NonNull T component, OnHandleListener listener);
}
