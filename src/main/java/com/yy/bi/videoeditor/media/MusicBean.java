/*
 * Plain public holder for a music entry's name, path and image URL.
 */
package com.yy.bi.videoeditor.media;

public class MusicBean {
    public String name;
    public String path;
    public String imgUrl;

    public MusicBean(String name, String path, String imgUrl) {
        this.name = name;
        this.path = path;
        this.imgUrl = imgUrl;
    }
}
