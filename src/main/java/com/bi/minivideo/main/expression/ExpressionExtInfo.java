package com.bi.minivideo.main.expression;

import com.bi.minivideo.main.camera.record.game.data.GameItem;

/**
 * What is known of a chosen expression beyond its list entry.
 */
public class ExpressionExtInfo {
    public final ExpressionInfo expressionInfo;

    public ExpressionExtInfo(GameItem item) {
        this.expressionInfo = item == null ? null : ExpressionInfo.from(item);
    }

    @Override
    public String toString() {
        return "ExpressionExtInfo{id=" + (expressionInfo == null ? null : expressionInfo.mImgId) + "}";
    }
}
