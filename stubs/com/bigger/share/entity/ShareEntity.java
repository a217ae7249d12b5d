// Stand-in for the share SDK (not served): what to share and where (platform 1 QQ, 2 WeChat), built with its Builder.
package com.bigger.share.entity;

import android.os.Bundle;

import java.io.File;

public class ShareEntity {
    private String id;
    private int platform;
    private int shareType;
    private int contentType;
    private int wxScene;
    private int qqScene;
    private int shareCategory;
    private int enableSaveToAlbum;
    private File imageFile;
    private String linkUrl;
    private String title;
    private String description;
    private String imageUrl;
    private Bundle extBundle;

    public String getId() {
        return id;
    }

    public int getPlatform() {
        return platform;
    }

    public int getWxScene() {
        return wxScene;
    }

    public int getQqScene() {
        return qqScene;
    }

    public Bundle getExtBundle() {
        return extBundle;
    }

    /** Each build() copies what has been set so far, so one builder can make several entities. */
    public static class Builder {
        private final ShareEntity values = new ShareEntity();

        public Builder setId(String id) {
            values.id = id;
            return this;
        }

        public Builder setPlatform(int platform) {
            values.platform = platform;
            return this;
        }

        public Builder setShareType(int shareType) {
            values.shareType = shareType;
            return this;
        }

        public Builder setContentType(int contentType) {
            values.contentType = contentType;
            return this;
        }

        public Builder setWxScene(int wxScene) {
            values.wxScene = wxScene;
            return this;
        }

        public Builder setQqScene(int qqScene) {
            values.qqScene = qqScene;
            return this;
        }

        public Builder setShareCategory(int shareCategory) {
            values.shareCategory = shareCategory;
            return this;
        }

        public Builder setEnableSaveToAlbum(int enableSaveToAlbum) {
            values.enableSaveToAlbum = enableSaveToAlbum;
            return this;
        }

        public Builder setImageFile(File imageFile) {
            values.imageFile = imageFile;
            return this;
        }

        public Builder setLinkUrl(String linkUrl) {
            values.linkUrl = linkUrl;
            return this;
        }

        public Builder setTitle(String title) {
            values.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            values.description = description;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            values.imageUrl = imageUrl;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            values.extBundle = extras;
            return this;
        }

        public ShareEntity build() {
            ShareEntity entity = new ShareEntity();
            entity.id = values.id;
            entity.platform = values.platform;
            entity.shareType = values.shareType;
            entity.contentType = values.contentType;
            entity.wxScene = values.wxScene;
            entity.qqScene = values.qqScene;
            entity.shareCategory = values.shareCategory;
            entity.enableSaveToAlbum = values.enableSaveToAlbum;
            entity.imageFile = values.imageFile;
            entity.linkUrl = values.linkUrl;
            entity.title = values.title;
            entity.description = values.description;
            entity.imageUrl = values.imageUrl;
            entity.extBundle = values.extBundle;
            return entity;
        }
    }
}
