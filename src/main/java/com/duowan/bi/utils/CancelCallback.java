package com.duowan.bi.utils;

/**
 * Told when the user cancels a long task.
 */
public interface CancelCallback {
    void onCancel();
}
