/*
 * Holds one share request. Its constant groups give the values allowed for the app, the place
 * inside QQ or WeChat, the content kind and the source screen. Builder fills the public fields
 * step by step, and build hands out the finished object. The fields are public and can also be set
 * directly; only four of them have getters.
 */
package com.duowan.bi.entity;

import java.io.File;
import java.io.Serializable;

/**
 * What to share and where: appTarget picks the app (QQ or WeChat), qqTarget / wxTarget the place
 * in it, shareObjectType the kind of content (web page, picture, emoji), shareFrom the screen that
 * shares (for statistics).
 */
public class ShareEntity implements Serializable {
    /**
     * appTarget values; 0, the int default, matches neither app, so an unset target names no app.
     */
    public static final int APP_QQ = 1;
    public static final int APP_WX = 2;

    /**
     * qqTarget values start at 1, so an unset qqTarget of 0 is neither of them.
     */
    public static final int QQ_DEFAULT = 1;
    public static final int QQ_ZONE = 2;

    /**
     * wxTarget values start at 0, so an unset wxTarget already equals WX_CHAT.
     */
    public static final int WX_CHAT = 0;
    public static final int WX_QUAN = 1;

    /**
     * shareObjectType values run from 1 to 4; left unset the field is 0, which matches none.
     */
    public static final int ObjectType_WEB = 1;
    public static final int ObjectType_Pic = 2;
    public static final int ObjectType_Emoji = 3;
    public static final int ObjectType_WEB_WX_URL = 4;

    /**
     * shareFrom values run from 1 to 6; an unset shareFrom of 0 matches none of them.
     */
    public static final int SHARE_FROM_NEWS = 1;
    public static final int SHARE_FROM_PIC_MATERIAL_RESULT = 2;
    public static final int SHARE_FROM_GIF_MATERIAL_RESULT = 3;
    public static final int SHARE_FROM_VIDEO_MATERIAL_RESULT = 4;
    public static final int SHARE_FROM_MATERIAL_SHARE_LOCK = 5;
    public static final int SHARE_FROM_RECORD_RESULT = 6;

    public String id;
    public int appTarget;
    public int qqTarget;
    public int wxTarget;
    public int shareObjectType;
    public int shareFrom;
    public String title;
    public String description;
    public String url;
    public String imageUrl;
    public File file;

    public String getId() {
        return id;
    }

    public int getAppTarget() {
        return appTarget;
    }

    public int getQqTarget() {
        return qqTarget;
    }

    public int getWxTarget() {
        return wxTarget;
    }

    /**
     * Each setter writes straight into one ShareEntity and returns the builder, so calls chain in
     * any order; calling a setter twice keeps the last value.
     */
    public static class Builder {
        /**
         * Created once per Builder; every setter and build work on this single instance.
         */
        private final ShareEntity entity = new ShareEntity();

        public Builder setId(String id) {
            entity.id = id;
            return this;
        }

        public Builder setAppTarget(int appTarget) {
            entity.appTarget = appTarget;
            return this;
        }

        public Builder setQqTarget(int qqTarget) {
            entity.qqTarget = qqTarget;
            return this;
        }

        public Builder setWxTarget(int wxTarget) {
            entity.wxTarget = wxTarget;
            return this;
        }

        public Builder setShareObjectType(int shareObjectType) {
            entity.shareObjectType = shareObjectType;
            return this;
        }

        public Builder setShareFrom(int shareFrom) {
            entity.shareFrom = shareFrom;
            return this;
        }

        public Builder setTitle(String title) {
            entity.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            entity.description = description;
            return this;
        }

        public Builder setUrl(String url) {
            entity.url = url;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            entity.imageUrl = imageUrl;
            return this;
        }

        public Builder setFile(File file) {
            entity.file = file;
            return this;
        }

        /**
         * Returns the same instance each time, not a copy, so setters called after build still
         * change the entity already handed out.
         */
        public ShareEntity build() {
            return entity;
        }
    }
}
