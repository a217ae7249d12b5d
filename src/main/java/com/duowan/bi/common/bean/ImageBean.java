/*
 * A serializable record of one picture for the viewer. It holds the path or url, a name used as
 * the prefix of the saved file, a save type, a GIF flag, and an optional video whose cover picture
 * the viewer shows instead of the path. createImageBeans builds beans from a list of paths.
 */
package com.duowan.bi.common.bean;

import com.duowan.bi.utils.UrlStringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture (or a video) for the picture viewer: its path or url, the name it is saved under, and
 * how it may be saved (imgSaveType).
 */
public class ImageBean implements Serializable {
    private String path;
    private String name;
    private int imgSaveType;
    private boolean gif;
    private VideoBean video;

    /**
     * Every bean gets the same name and save type, while the GIF flag is worked out for each path.
     * Path order is kept, and a null list gives an empty list.
     */
    public static ArrayList<ImageBean> createImageBeans(List<String> paths, String name, int imgSaveType) {
        ArrayList<ImageBean> beans = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                ImageBean bean = new ImageBean();
                bean.setPath(path);
                bean.setName(name);
                bean.setImgSaveType(imgSaveType);
                bean.setGif(UrlStringUtils.isGif(path));
                beans.add(bean);
            }
        }
        return beans;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImgSaveType() {
        return imgSaveType;
    }

    public void setImgSaveType(int imgSaveType) {
        this.imgSaveType = imgSaveType;
    }

    public boolean isGif() {
        return gif;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    public VideoBean getVideo() {
        return video;
    }

    public void setVideo(VideoBean video) {
        this.video = video;
    }
}
