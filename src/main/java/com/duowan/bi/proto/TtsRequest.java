/*
 * Builds a text-to-speech request for one or more lines of text. The constructor packs the lines
 * into a JSON text object. It keeps the voice, speed and volume defaults unless the caller passes
 * a non-empty name or a positive number. buildRequest then sends these values with a signature
 * over the text and uses toString as the cache key.
 */
package com.duowan.bi.proto;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.Address.AddressType;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.dralavo.commonutil.util.SignUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TTS语音
 */

public class TtsRequest extends ProtoRequest2<ProGetTTSResultRsp> {
    /**
     * 输入文本（JSON）
     */
    private String textJson;
    /**
     * 发音人
     */
    private String voiceName = "xiaoyu";
    /**
     * 语速
     */
    private int speed = 60;
    /**
     * 语调
     */
    private int pitch;
    /**
     * 音量
     */
    private int volume = 70;

    public TtsRequest(String[] words, String voiceName, int speed, int pitch, int volume) {
        textJson = buildTextJson(words);
        if (voiceName != null && voiceName.length() > 0) {
            this.voiceName = voiceName;
        }
        // A zero or negative speed or volume falls back to the defaults of 60 and 70. Pitch is
        // taken as given, including 0.
        if (speed > 0) {
            this.speed = speed;
        }
        if (volume > 0) {
            this.volume = volume;
        }
        this.pitch = pitch;
    }

    private String buildTextJson(String[] words) {
        // A null or empty array gives "{}".
        if (words == null || words.length <= 0) {
            return "{}";
        }
        JSONObject textObject = new JSONObject();
        // Keys are numbered from 1, so {"hi","yo"} gives {"text1":"hi","text2":"yo"}.
        for (int i = 0; i < words.length; i++) {
            try {
                textObject.put("text" + (i + 1), words[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return textObject.toString();
    }

    /**
     * This string is also the cache key. It includes pitch, so requests that differ only in
     * pitch get separate entries.
     */
    @Override
    public String toString() {
        return "ProGetTTS{"
                + "textJson='" + textJson + '\''
                + ", voiceName='" + voiceName + '\''
                + ", speed=" + speed
                + ", pitch=" + pitch
                + ", volume=" + volume + '}';
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "index.php";
        builder.cacheKey = toString();
        builder.addParam("funcName", "tools/Translator");
        builder.addParam("r", "tools/Translator");
        // A logged-out user is sent as -1.
        builder.addParam("uId", UserModel.isLogined() ? UserModel.getUid() : -1L);
        builder.addParam("text", textJson);
        builder.addParam("voice_name", voiceName);
        builder.addParam("speed", speed);
        builder.addParam("pit", pitch);
        builder.addParam("volume", volume);
        // The string handed to SignUtil.sign embeds the call source and the same textJson that is
        // sent as text. It is formatted with the default locale.
        builder.addParam("sign", buildSign(textJson, "Android"));
        builder.addParam("os", "Android");
        builder.addressType = AddressType.VIDEO;
    }

    private Object buildSign(String content, String from) {
        return SignUtil.sign(String.format(
                Locale.getDefault(), "func:translator&call_from:%s&content:%s", from, content));
    }

}
