package com.bi.minivideo.main.camera.component;

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.yy.mobile.util.log.MLog;

/**
 * The edit screen's effect panel controls: the effect chosen in a panel is bound with the
 * callback that applies what its controls set. The controls of an effect would be read from its
 * UI configuration (LocalEffectItem.uiConfigPath); the tree has no reader of that format, so an
 * effect is bound with none and its parse is finished at once.
 */
public class EffectComponentManager {

    private static final String TAG = "EffectComponentManager";

    private LocalEffectItem boundItem;
    private DynamicBaseComponent.OnConfigCallback configCallback;

    public void bindEffect(LocalEffectItem item, DynamicBaseComponent.OnConfigCallback callback) {
        boundItem = item;
        configCallback = callback;
        MLog.info(TAG, "bindEffect %s ui config %s", item, item == null ? null : item.uiConfigPath);
        callback.onParseFinish();
    }

    /**
     * A touch of the bound effect's text on the video (0 down, 1 up, 2 move, 3 cancel).
     */
    public void onEditOp(int op) {
        MLog.debug(TAG, "onEditOp %d for %s", op, boundItem);
    }
}
