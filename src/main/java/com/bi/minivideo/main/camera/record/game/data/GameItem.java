package com.bi.minivideo.main.camera.record.game.data;

/**
 * An expression in the panel: its server entry (mGame), its group and place, whether it is
 * chosen, and its package download (downloadState 0 none, 1 downloading, 2 done, 3 failed).
 */
public class GameItem {
    public int id;
    public int categoryID;
    public GroupExpandJson.ExpressionType type = GroupExpandJson.ExpressionType.EFFECT;
    /**
     * 1 for an expression, other values for the panel's special entries.
     */
    public int itemType;
    public int position;
    public boolean isSelected;
    public int downloadState;
    /**
     * Download progress, 0..100.
     */
    public int progeress;
    public String zipPath;
    public String unzipPath;
    public GameBean mGame;
    private boolean recommend;

    public GameBean getGameBean() {
        return mGame;
    }

    public void setGameBean(GameBean gameBean) {
        this.mGame = gameBean;
    }

    public void setIsRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public boolean isRecommend() {
        return recommend;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GameItem)) {
            return false;
        }
        GameItem other = (GameItem) o;
        return id == other.id && categoryID == other.categoryID;
    }

    @Override
    public int hashCode() {
        return 31 * id + categoryID;
    }

    @Override
    public String toString() {
        return "GameItem{id=" + id + ", categoryID=" + categoryID + ", type=" + type + ", downloadState=" + downloadState + "}";
    }
}
