/*
 * Implements the component API for RecordGameComponent by acting on its expression entry button.
 * Disabling dims the button to 0.4 alpha and makes it unclickable. Enabling restores full alpha
 * and clickability, and the visibility setting is passed straight through.
 */
package com.bi.minivideo.main.camera.record.component.game;

import com.bi.minivideo.main.camera.record.game.compoent.ExpressionEntryComponent;
import com.yy.mobile.util.log.MLog;

public class RecordGameComponentApiImpl implements IRecordGameComponentApi {

    private RecordGameComponent recordComponent;
    /**
     * Null until the first API call finds the component's entry; from then on it is reused.
     */
    private ExpressionEntryComponent expressionEntry;

    public RecordGameComponentApiImpl(RecordGameComponent component) {
        this.recordComponent = component;
    }

    /**
     * Fetches and caches the entry on first use. While the component has not built it yet, this
     * logs a warning and returns true, so callers return silently. A cached reference is never
     * refreshed.
     */
    private boolean isExpressionEntryMissing() {
        if (expressionEntry == null) {
            expressionEntry = recordComponent.getExpressionEntryComponent();
            if (expressionEntry == null) {
                MLog.warn("RecordGameComponentApiImpl", "disableExpressionBtn mExpressionEntryView is null!");
                return true;
            }
        }
        return false;
    }

    @Override
    public void disableExpressionBtn() {
        if (isExpressionEntryMissing()) return;
        expressionEntry.setAlpha(0.4f);
        expressionEntry.setClickable(false);
    }

    @Override
    public void enableExpressionBtn() {
        if (isExpressionEntryMissing()) return;
        expressionEntry.setAlpha(1f);
        expressionEntry.setClickable(true);
    }

    @Override
    public void setExpressionVisible(int visible) {
        if (isExpressionEntryMissing()) return;
        expressionEntry.setVisibility(visible);
    }
}
