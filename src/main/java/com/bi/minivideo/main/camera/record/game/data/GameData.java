/*
 * Models the server's expression list: a code and groups, each holding its expressions and an
 * optional expand_json string of settings.
 */
package com.bi.minivideo.main.camera.record.game.data;

import android.text.TextUtils;

import com.bi.minivideo.json.EventJsonUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's expression list: groups of expressions.
 */
public class GameData {
    public int code;
    public List<DataBean> data = new ArrayList<>();

    public static class DataBean {
        public int id;
        public String name;
        public String icon;
        public String iconSelected;
        public List<GameBean> emoticons = new ArrayList<>();
        @SerializedName("expand_json")
        public String expandJson;
        private transient GroupExpandJson extendObj;

        /**
         * Never null: without settings the group is a plain effect group.
         */
        public GroupExpandJson getExtendObj() {
            // Parsed on the first call and kept in a transient field, so it is parsed only once
            // and never serialized.
            if (extendObj == null) {
                if (!TextUtils.isEmpty(expandJson)) {
                    // A malformed string is swallowed, and the default object below is used
                    // instead.
                    try {
                        extendObj = EventJsonUtil.fromJson(expandJson, GroupExpandJson.class);
                    } catch (RuntimeException ignored) {
                    }
                }
                if (extendObj == null) {
                    extendObj = new GroupExpandJson();
                }
            }
            return extendObj;
        }
    }
}
