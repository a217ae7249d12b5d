package com.bi.minivideo.main.expression;

import com.bi.minivideo.main.camera.record.game.data.GameData;

/**
 * A kind (group) of expressions, a tab of the expression panel: its id, name and the tab's icons.
 */
public class ExpressionTypeInfo {
    public String id;
    public String name;
    public String imgUrlSelected;
    public String imgUrlUnSelected;

    public static ExpressionTypeInfo from(GameData.DataBean group) {
        ExpressionTypeInfo info = new ExpressionTypeInfo();
        info.id = String.valueOf(group.id);
        info.name = group.name;
        info.imgUrlSelected = group.iconSelected;
        info.imgUrlUnSelected = group.icon;
        return info;
    }
}
