package com.yy.bimodule.music.data;

/**
 * A music category of the menu: its type id and name.
 */
public class MusicCategoryItem {
    private int type;
    private String name;

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }
}
