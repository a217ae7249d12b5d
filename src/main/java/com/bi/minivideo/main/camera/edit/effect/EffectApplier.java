package com.bi.minivideo.main.camera.edit.effect;

import com.bi.minivideo.main.camera.edit.draft.EditDraftController;
import com.yy.bi.videoeditor.callback.EffectHolder;

/**
 * What the edit panels apply their changes to: the preview (player and filters) and the draft.
 */
public interface EffectApplier {

    EffectHolder getEffectHolder();

    EditDraftController getEditDraftController();
}
