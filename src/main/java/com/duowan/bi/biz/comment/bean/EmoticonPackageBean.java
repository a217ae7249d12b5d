/*
 * Describes one emoticon package by type, id, name and cover, plus an mPkgType flag for its
 * source, built from any of three response types or from a JSON object string. Each static convert
 * method maps a list of one response type into new beans in the same order. getEmojiHistory reads
 * a JSON array string from preferences, with five built-in emoji entries as the fallback, and
 * builds one bean per element through the string constructor. The keys written by
 * getDefaultEmojiHis are the same keys the string constructor reads back.
 */
package com.duowan.bi.biz.comment.bean;

import android.text.TextUtils;

import com.duowan.bi.R;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.entity.FloatWinEmojiBean;
import com.duowan.bi.entity.KbRecommendEmoticonPkg;
import com.dralavo.commonutil.util.PrefUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonPackageBean implements Serializable {
    public String mType;
    public String mId;
    public String mName;
    public String mCover;

    /**
     * Starts at -1; no code in this class changes it.
     */
    public int mIsCollection = -1;

    /**
     * 标记包来源
     */
    public int mPkgType = PKG_TYPE_OFFICIAL;
    /**
     * Values held in mPkgType; the emoji value is written into the default history JSON and read
     * back through the pkg_type key.
     */
    public static int PKG_TYPE_EMOJI = 0;
    //总表内的
    public static int PKG_TYPE_OFFICIAL = 1;
    //用户自己的
    public static int PKG_TYPE_USER = 2;

    public final static String TAB_DIY = "DIY";

    /**
     * Neither of these codes is read in this class.
     */
    public final static int EMO_PKG_CREATED = 0; // 创建表情包
    public final static int EMO_TYPE_PKG_COLLECTED = 1; // 表情包被用户收藏

    public EmoticonPackageBean() {
    }

    /**
     * The numeric type is stored as its decimal string, so a type of 3 becomes "3"; mPkgType keeps
     * the official default.
     */
    public EmoticonPackageBean(KbRecommendEmoticonPkg recomm) {
        mType = String.valueOf(recomm.type);
        mId = recomm.tag;
        mName = recomm.tag_name;
        mCover = recomm.fcover;
    }

    /**
     * The type is fixed to "emoticonpacket"; the cover is the first emoticon's image URL and stays
     * null when that list is null or empty.
     */
    public EmoticonPackageBean(EmoticonBeanRsp rsp) {
        this.mType = "emoticonpacket";
        this.mId = rsp.emoticonId;
        this.mName = rsp.emoticonName;
        if (rsp.emoticonList != null && !rsp.emoticonList.isEmpty()) {
            this.mCover = rsp.emoticonList.get(0).imgUrl;
        }
    }

    /**
     * Marks the package as an emoji; mType stays null because the emoji bean has no type.
     */
    public EmoticonPackageBean(FloatWinEmojiBean emojiBean) {
        this.mPkgType = PKG_TYPE_EMOJI;
        this.mId = emojiBean.emojiId;
        this.mName = emojiBean.emojiName;
        this.mCover = emojiBean.emojiUrl;
    }

    /**
     * pkg_type is required: if it is missing or not an int, getInt throws, the error is printed
     * and every field keeps its default (official type, null strings); the other keys become ""
     * when absent.
     */
    public EmoticonPackageBean(String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString);
            this.mPkgType = object.getInt("pkg_type");
            this.mType = object.has("type") ? object.getString("type") : "";
            this.mId = object.has("id") ? object.getString("id") : "";
            this.mName = object.has("name") ? object.getString("name") : "";
            this.mCover = object.has("cover") ? object.getString("cover") : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list, empty when the input is null or empty.
     */
    public static ArrayList<EmoticonPackageBean> convert(ArrayList<KbRecommendEmoticonPkg> list) {
        ArrayList<EmoticonPackageBean> newList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (KbRecommendEmoticonPkg emoticonBeanRsp : list) {
                newList.add(new EmoticonPackageBean(emoticonBeanRsp));
            }
        }
        return newList;
    }

    public static ArrayList<EmoticonPackageBean> convertEmoticonBean(ArrayList<EmoticonBeanRsp> list) {
        ArrayList<EmoticonPackageBean> newList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (EmoticonBeanRsp emoticonBeanRsp : list) {
                newList.add(new EmoticonPackageBean(emoticonBeanRsp));
            }
        }
        return newList;
    }

    public static ArrayList<EmoticonPackageBean> convertFloatWinEmojiBean(ArrayList<FloatWinEmojiBean> list) {
        ArrayList<EmoticonPackageBean> newList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (FloatWinEmojiBean emojiBean : list) {
                newList.add(new EmoticonPackageBean(emojiBean));
            }
        }
        return newList;
    }

    /**
     * Builds a JSON array of five emoji entries, each with name, pkg_type, id and cover; if a put
     * throws, the array holds only the entries added before it.
     */
    private static String getDefaultEmojiHis() {
        JSONArray jEmHis = new JSONArray();
        try {

            JSONObject jEm = new JSONObject();
            jEm.put("name", "大笑");
            jEm.put("pkg_type", PKG_TYPE_EMOJI);
            jEm.put("id", "emoji_05861f0b4a66392cc083bea759b26ee9");
            jEm.put("cover", "http://img.cdn.example/bd/201708/25/3ad7a919d6949f59bcce569557950000.jpg?w=64&h=64");
            jEmHis.put(jEm);

            jEm = new JSONObject();
            jEm.put("name", "微笑");
            jEm.put("pkg_type", PKG_TYPE_EMOJI);
            jEm.put("id", "emoji_b18a9246080d5f0a7b972b3fc55ad11b");
            jEm.put("cover", "http://img.cdn.example/bd/201708/25/3ad7a91aff949f59264f39913a910000.jpg?w=64&h=64");
            jEmHis.put(jEm);

            jEm = new JSONObject();
            jEm.put("name", "酷");
            jEm.put("pkg_type", PKG_TYPE_EMOJI);
            jEm.put("id", "emoji_a216b88a422845426ed504a9cf8750ba");
            jEm.put("cover", "http://img.cdn.example/bd/201708/25/3ad7a91a11959f59294f9f91a0910000.jpg?w=64&h=64");
            jEmHis.put(jEm);

            jEm = new JSONObject();
            jEm.put("name", "大哭");
            jEm.put("pkg_type", PKG_TYPE_EMOJI);
            jEm.put("id", "emoji_68f8353eb60aeb13f5e73da8616e23f0");
            jEm.put("cover", "http://img.cdn.example/bd/201708/25/3ad7a91a1d959f59234fcd91ce910000.jpg?w=64&h=64");
            jEmHis.put(jEm);

            jEm = new JSONObject();
            jEm.put("name", "发怒");
            jEm.put("pkg_type", PKG_TYPE_EMOJI);
            jEm.put("id", "emoji_072ca32a924242cb99da290ee1a57cf8");
            jEm.put("cover", "http://img.cdn.example/bd/201708/25/3ad7a91925959f59b6cee296e3960000.jpg?w=64&h=64");
            jEmHis.put(jEm);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jEmHis.toString();
    }

    public static ArrayList<EmoticonPackageBean> getEmojiHistory() {
        ArrayList<EmoticonPackageBean> ret = new ArrayList<EmoticonPackageBean>();
        // The built-in list is passed as the fallback for the stored history string.
        String pref = PrefUtil.getString(R.string.pref_key_fw_emoji_history_s, getDefaultEmojiHis());
        // An empty string gives an empty list; a string that does not parse as a JSON array prints
        // the error and also gives an empty list.
        if (!TextUtils.isEmpty(pref)) {
            try {
                JSONArray jsonArray = new JSONArray(pref);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is turned back into text and parsed again; an element without
                    // pkg_type still yields a bean, with default fields, instead of being skipped.
                    ret.add(new EmoticonPackageBean(jsonArray.get(i).toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
