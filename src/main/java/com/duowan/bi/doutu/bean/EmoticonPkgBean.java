package com.duowan.bi.doutu.bean;

import java.util.ArrayList;

/**
 * A picture being added to an emoticon package, and its upload state: 1 waiting, 2 uploading
 * (progress in percent), 3 failed, 4 uploaded. The grid's first entry is the "add" cell, with no
 * path.
 */
public class EmoticonPkgBean {
    public String path;
    /** True once the file may be uploaded as it is (a GIF, or a compressed copy). */
    public boolean readyToUpload;
    public int state = 1;
    public int progress;

    public void setState(int state) {
        this.state = state;
    }

    public boolean isAddEntry() {
        return path == null;
    }

    /**
     * The list an empty grid starts from: the add cell alone.
     */
    public static ArrayList<EmoticonPkgBean> createDefaultList() {
        ArrayList<EmoticonPkgBean> list = new ArrayList<>();
        list.add(new EmoticonPkgBean());
        return list;
    }
}
