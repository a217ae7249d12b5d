/*
 * Holds a tab's id, expression type, source group and selection flag; the name comes from the
 * group, so a tab without a group shows an empty name.
 */
package com.bi.minivideo.main.camera.record.game.data;

/**
 * A tab of the expression panel.
 */
public class GameCategory {
    private int id;
    private GroupExpandJson.ExpressionType type;
    private GameData.DataBean dataBean;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The id the tab's items are grouped by.
     */
    public int getTypeId() {
        // Gives the same value as getId; no separate type id is stored.
        return id;
    }

    public GroupExpandJson.ExpressionType getType() {
        return type;
    }

    public void setType(GroupExpandJson.ExpressionType type) {
        this.type = type;
    }

    public void setDataBean(GameData.DataBean dataBean) {
        this.dataBean = dataBean;
    }

    public String getName() {
        return dataBean == null ? "" : dataBean.name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
