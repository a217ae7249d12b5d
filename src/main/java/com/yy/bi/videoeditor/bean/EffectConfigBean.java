/*
 * Serializable settings read as JSON from effectconfig.conf in a given directory: a voice change
 * mode, ordered effect names and types, and a seeking flag.
 */
package com.yy.bi.videoeditor.bean;

import com.yy.bi.videoeditor.util.GsonUtils;
import com.yy.bi.videoeditor.utils.FileUtils2;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class EffectConfigBean implements Serializable {

    public int voiceChangeMode;//定义语音变声模式
    public List<String> effectList;//按顺序排列Effect
    public List<Integer> effectTypeList;//按顺序排列EffectType
    public int supportSeeking;//是否支持进度条拖动

    public static EffectConfigBean beanWithDirectory(String path) {
        String json = FileUtils2.readAsString(path + File.separator + "effectconfig.conf");
        // A null file read becomes an empty string, and a null parse result becomes a fresh bean,
        // so this never returns null; in that fallback the ints are 0 and the lists null.
        if (json == null) {
            json = "";
        }
        EffectConfigBean effectConfigBean = GsonUtils.fromJson(json, EffectConfigBean.class);
        if (effectConfigBean == null) {
            effectConfigBean = new EffectConfigBean();
        }
        return effectConfigBean;
    }
}
