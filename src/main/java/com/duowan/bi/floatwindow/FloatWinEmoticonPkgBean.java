package com.duowan.bi.floatwindow;

import com.duowan.bi.entity.FloatWinEmojiBean;
import com.duowan.bi.entity.KbRecommendEmoticonPkg;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A package the float window opens: an emoji (a theme of the emoji keyboard), a package of the
 * recommended list, or one of the user's own (created, collected, favoured or DIY). The float
 * window keeps the last ones opened as history (FloatWinDataHelper), written with getJsonString
 * and read back with the String constructor.
 */
public class FloatWinEmoticonPkgBean implements Serializable {
    /** Stored as "pkg_type" in the saved history, so the values must not change. */
    public static final int PKG_TYPE_EMOJI = 0;
    /** A package of the recommended (official) list. */
    public static final int PKG_TYPE_OFFICIAL = 1;
    /** One of the user's own packages. */
    public static final int PKG_TYPE_USER = 2;

    /** "emoticonpacket" for a real package; empty for an emoji. */
    public String mType;
    public String mId;
    public String mName;
    public String mCover;
    /** 1 when the user collected the package, 0 when they created it, -1 when unknown. */
    public int mIsCollection = -1;
    public int mPkgType = PKG_TYPE_OFFICIAL;

    /**
     * Reads an entry of the saved history. A broken entry leaves the fields null.
     */
    public FloatWinEmoticonPkgBean(String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString);
            mPkgType = object.getInt("pkg_type");
            mType = object.optString("type", "");
            mId = object.optString("id", "");
            mName = object.optString("name", "");
            mCover = object.optString("cover", "");
            mIsCollection = object.optInt("is_collection", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** An emoji of the emoji keyboard, opened as a package of its pictures. */
    public FloatWinEmoticonPkgBean(FloatWinEmojiBean emoji) {
        mPkgType = PKG_TYPE_EMOJI;
        mType = "";
        mId = emoji.emojiId;
        mName = emoji.emojiName;
        mCover = emoji.emojiUrl;
    }

    public FloatWinEmoticonPkgBean(KbRecommendEmoticonPkg pkg, int pkgType) {
        mPkgType = pkgType;
        mType = pkg.type;
        mId = pkg.tag;
        mName = pkg.tag_name;
        mCover = pkg.fcover;
    }

    public FloatWinEmoticonPkgBean(KbRecommendEmoticonPkg pkg, int pkgType, int isCollection) {
        this(pkg, pkgType);
        mIsCollection = isCollection;
    }

    /**
     * The entry as saved in the history; the String constructor reads it back.
     */
    public String getJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("pkg_type", mPkgType);
            object.put("type", mType == null ? "" : mType);
            object.put("id", mId == null ? "" : mId);
            object.put("name", mName == null ? "" : mName);
            object.put("cover", mCover == null ? "" : mCover);
            object.put("is_collection", mIsCollection);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Two entries are the same package when they have the same kind and id; the history moves an
     * equal entry to the front instead of adding it twice.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FloatWinEmoticonPkgBean)) {
            return false;
        }
        FloatWinEmoticonPkgBean other = (FloatWinEmoticonPkgBean) o;
        boolean sameKind = (mPkgType == PKG_TYPE_EMOJI) == (other.mPkgType == PKG_TYPE_EMOJI);
        return sameKind && mId != null && mId.equals(other.mId);
    }

    @Override
    public int hashCode() {
        return (mId == null ? 0 : mId.hashCode()) * 31 + (mPkgType == PKG_TYPE_EMOJI ? 1 : 0);
    }
}
