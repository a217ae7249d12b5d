package com.bi.minivideo.main.expression;

import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.ItemExpandJson;

/**
 * An expression in use: its id and group (as text), its kind (operationType) and extra settings.
 */
public class ExpressionInfo {
    public String mImgId;
    public String mType;
    public String operationType;
    public ItemExpandJson expandJsonObj;

    public static ExpressionInfo from(GameItem item) {
        ExpressionInfo info = new ExpressionInfo();
        info.mImgId = String.valueOf(item.id);
        info.mType = String.valueOf(item.categoryID);
        if (item.mGame != null) {
            info.operationType = item.mGame.operationType;
            info.expandJsonObj = item.mGame.getExpandJsonObj();
        }
        return info;
    }
}
