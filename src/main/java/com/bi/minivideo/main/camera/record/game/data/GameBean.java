package com.bi.minivideo.main.camera.record.game.data;

import android.text.TextUtils;

import com.bi.minivideo.json.EventJsonUtil;
import com.bi.minivideo.utils.ConfigUtil;
import com.google.gson.annotations.SerializedName;

/**
 * An expression (face effect, game or music magic) as the server lists it.
 */
public class GameBean {
    public int id;
    public String name;
    public String thumb;
    public String tip;
    /**
     * The package.
     */
    public String url;
    public String md5;
    /**
     * "1" with sound, "2" voice change, "3" plain, "5" game.
     */
    public String operationType;
    @SerializedName("expand_json")
    public String expandJson;
    private transient ItemExpandJson expandJsonObj;

    /**
     * Null when the expression has no extra settings.
     */
    public ItemExpandJson getExpandJsonObj() {
        if (expandJsonObj == null && !TextUtils.isEmpty(expandJson)) {
            try {
                expandJsonObj = EventJsonUtil.fromJson(expandJson, ItemExpandJson.class);
            } catch (RuntimeException e) {
                expandJsonObj = null;
            }
        }
        return expandJsonObj;
    }

    public static boolean isDeviceSupport(ItemExpandJson expandJson) {
        return expandJson == null || ConfigUtil.isDeviceSupported(expandJson.dependOnDevice);
    }

    @Override
    public String toString() {
        return "GameBean{id=" + id + ", name=" + name + ", operationType=" + operationType + "}";
    }
}
