/*
 * Serializable strip made of a title, a "more" url and a list of ToolTabStripMaterialUnit cells;
 * the getters return the fields themselves, so callers receive the live list.
 */
package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ToolTabStripMaterial implements Serializable {
    public String sTitle;
    public String sMoreUrl;
    public ArrayList<ToolTabStripMaterialUnit> sMaterialList;

    public String getsTitle() {
        return sTitle;
    }

    public String getsMoreUrl() {
        return sMoreUrl;
    }

    public ArrayList<ToolTabStripMaterialUnit> getsMaterialList() {
        return sMaterialList;
    }
}
