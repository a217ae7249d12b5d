package com.duowan.bi.me.bean;

import java.io.Serializable;

/**
 * One locally saved image: its path, file name and last-modified time, and whether it is selected
 * in the browse grid. Two Img are equal when their paths are.
 */
public class Img implements Serializable {
    private String path;
    private String name;
    private long time;
    private boolean selected;

    public Img(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Img)) {
            return false;
        }
        return path == null ? ((Img) o).path == null : path.equals(((Img) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
