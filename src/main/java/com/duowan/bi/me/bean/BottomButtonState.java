package com.duowan.bi.me.bean;

/**
 * The labels of the browse screen's bottom bar in edit mode. It starts with nothing selected:
 * "全选" and a grey, disabled "删除".
 */
public class BottomButtonState {
    private String selectAllText = "全选";
    private String deleteText = "删除";
    private int deleteTextColor = 0xff999999;
    private boolean deleteEnabled = false;

    public String getSelectAllText() {
        return selectAllText;
    }

    public void setSelectAllText(String selectAllText) {
        this.selectAllText = selectAllText;
    }

    public String getDeleteText() {
        return deleteText;
    }

    public void setDeleteText(String deleteText) {
        this.deleteText = deleteText;
    }

    public int getDeleteTextColor() {
        return deleteTextColor;
    }

    public void setDeleteTextColor(int deleteTextColor) {
        this.deleteTextColor = deleteTextColor;
    }

    public boolean isDeleteEnabled() {
        return deleteEnabled;
    }

    public void setDeleteEnabled(boolean deleteEnabled) {
        this.deleteEnabled = deleteEnabled;
    }
}
