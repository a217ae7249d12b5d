package com.bi.minivideo.main.camera.edit.effect;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bi.baseui.utils.ToastUtil;
import com.bi.minivideo.main.camera.edit.draft.EditDraftController;
import com.yy.bi.videoeditor.callback.EffectHolder;
import com.yy.mobile.util.log.MLog;

/**
 * A panel of the edit screen that changes the video (music, effects, cover): it reaches the
 * preview and the draft through its host ({@link EffectApplier}), and reports each time it is
 * opened (reportEnterEdit).
 */
public abstract class EffectApplierFragment extends EditFragment {

    public static final String KEY_TYPE_ID = "KEY_TYPE_ID";

    private EffectApplier getApplier() {
        return getActivity() instanceof EffectApplier ? (EffectApplier) getActivity() : null;
    }

    /**
     * The host's preview, or null when detached.
     */
    public EffectHolder getEffectHolder() {
        EffectApplier applier = getApplier();
        return applier == null ? null : applier.getEffectHolder();
    }

    /**
     * The host's draft, or null when detached.
     */
    public EditDraftController getEditDraftController() {
        EffectApplier applier = getApplier();
        return applier == null ? null : applier.getEditDraftController();
    }

    /**
     * The kind of panel (its arguments' KEY_TYPE_ID), for the statistics.
     */
    protected int getTypeId() {
        return getArguments() == null ? 0 : getArguments().getInt(KEY_TYPE_ID, 0);
    }

    /**
     * The panel was opened; subclasses add their statistics.
     */
    protected void reportEnterEdit() {
        MLog.info("EffectApplierFragment", "enter edit panel " + getClass().getSimpleName() + " type=" + getTypeId());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isHidden()) {
            reportEnterEdit();
        }
    }

    /**
     * The host shows the panel over the video.
     */
    public void onEffectShow() {
    }

    /**
     * The host takes the panel away.
     */
    public void onEffectHide() {
    }

    protected void showToast(String message) {
        ToastUtil.showToast(message);
    }

    protected void showToastRes(int resId) {
        ToastUtil.showToast(resId);
    }

    /**
     * The message with the value put in its place.
     */
    protected void showToastWithValue(String format, int value) {
        ToastUtil.showToast(String.format(format, value));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            reportEnterEdit();
        }
    }
}
