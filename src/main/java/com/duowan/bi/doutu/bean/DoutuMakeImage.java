package com.duowan.bi.doutu.bean;

import com.duowan.bi.entity.DouTuHotImg;

/**
 * One cell of the one-key make list: the template picture, the file composed from it with the
 * keyword, and the picture the preview popup shows once that file exists.
 */
public class DoutuMakeImage {
    public DouTuHotImg doutuImg;
    /**
     * The composed picture on disk, null until composing is done.
     */
    public String localPath;
    /**
     * A local copy of doutuImg that points at localPath, null until the composed file exists.
     */
    public DouTuHotImg popupDoutuImg;

    public DoutuMakeImage(DouTuHotImg doutuImg) {
        this.doutuImg = doutuImg;
    }

    /**
     * Points the preview at the composed file, so collecting and sharing from the popup use it.
     */
    public void refreshActionDoutuImg() {
        if (doutuImg == null) {
            return;
        }
        DouTuHotImg img = new DouTuHotImg(doutuImg);
        img.isLocal = true;
        img.localPath = localPath;
        popupDoutuImg = img;
    }
}
