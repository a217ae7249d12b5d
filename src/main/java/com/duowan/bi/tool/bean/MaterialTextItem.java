/*
 * Holds one text option together with whether it is currently selected.
 */
package com.duowan.bi.tool.bean;

import java.util.ArrayList;
import java.util.List;

public class MaterialTextItem {

    private String text;
    private boolean selected = false;

    /**
     * Builds one unselected item per string, in input order. A null list throws
     * NullPointerException, and null strings become items with null text.
     */
    public static ArrayList<MaterialTextItem> fromStrings(List<String> texts) {
        ArrayList<MaterialTextItem> textItems = new ArrayList<>();
        for (String text : texts) {
            MaterialTextItem textItem = new MaterialTextItem();
            textItem.setText(text);
            textItem.setSelected(false);
            textItems.add(textItem);
        }
        return textItems;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
