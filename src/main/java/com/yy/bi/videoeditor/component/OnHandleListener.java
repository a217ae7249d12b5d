package com.yy.bi.videoeditor.component;

import com.yy.bi.videoeditor.VideoEditException;

/**
 * Follows one run of a component's handler chain: started, cancelled, failed, or finished by the
 * last handler (isChained tells whether the run was started by another component's success).
 */
public interface OnHandleListener {
    boolean isCanceled();

    void onCancel();

    void onPreHandle();

    void onError(BaseInputComponent<?> component, VideoEditException error);

    void onSuccess(BaseInputComponent<?> component, InputComponentHandler<?> handler, boolean isChained);
}
