/*
 * Holds the logged-in user's profile and login type as static state backed by a private
 * SharedPreferences file, with two further string ids stored beside them. The profile is kept in
 * memory and persisted as Base64 of its serialized bytes. getUserProfile reloads and caches it on
 * first use, and the login checks go through it. init must run before the other preference-backed
 * calls, since they read or write prefs. Birthday formatting and constellation lookup are plain
 * helpers with no shared state.
 */
package com.duowan.bi.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.duowan.bi.R;
import com.duowan.bi.account.loginudb.LoginUDBClient;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ShareUtil;
import com.duowan.bi.wup.ZB.UserId;
import com.duowan.bi.wup.ZB.UserProfile;
import com.duowan.taf.jce.JceInputStream;
import com.dralavo.commonutil.util.LogUtil;
import com.dralavo.commonutil.util.PrefUtil;

public class UserModel {
    private static SharedPreferences prefs;
    /**
     * Thirteen entries with the first and last equal, so getConstellation can index by month
     * itself for December days after the cutoff.
     */
    public static final String[] constellations = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /**
     * Cutoff day for each month, January first. A day up to this value maps to index month - 1,
     * and a later day maps to the next entry.
     */
    private static final int[] constellationDays = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};

    static String userKey = "logined_user";
    static String typeKey = "logined_type";
    static String baiduUserIdKey = "baidu_user_id";
    static String baiduChannelIdKey = "baidu_channel_id";

    private static UserProfile profile = null;
    private static LoginType loginType = LoginType.NONE;

    //QQ: 0, PHONE: 1 , WX:2
    public enum LoginType {
        /**
         * The int values are what is stored under typeKey, and NONE is also the default when
         * nothing is stored.
         */
        NONE(-1), QQ(0), PHONE(1), WX(2);

        private int type;

        LoginType(int type) {
            this.type = type;
        }

        public int value() {
            return type;
        }
    }

    public static void init(Context context) {
        // Only the first context is used; later calls keep the existing preferences.
        if (prefs == null) {
            prefs = context.getSharedPreferences("zb_user", Context.MODE_PRIVATE);
        }
    }

    public static boolean saveBaiduUserId(String baiduUserId) {
        if (baiduUserId != null) {
            // commit writes synchronously and returns whether the write succeeded. A null id is
            // refused without writing.
            return prefs.edit().putString(baiduUserIdKey, baiduUserId).commit();
        } else {
            return false;
        }
    }

    public static String getBaiduUserId() {
        return prefs.getString(baiduUserIdKey, "");
    }

    public static boolean saveBaiduChannelId(String baiduUserId) {
        if (baiduUserId != null) {
            return prefs.edit().putString(baiduChannelIdKey, baiduUserId).commit();
        } else {
            return false;
        }
    }

    public static String getBaiduChannelId() {
        return prefs.getString(baiduChannelIdKey, "");
    }

    public static LoginType getLoginType() {
        // A missing value, or any value other than the three known types, maps to NONE.
        int storedType = prefs.getInt(typeKey, LoginType.NONE.value());
        if (storedType == LoginType.QQ.value()) {
            return LoginType.QQ;
        } else if( storedType == LoginType.WX.value()) {
            return LoginType.WX;
        } else if (storedType == LoginType.PHONE.value()) {
            return LoginType.PHONE;
        }
        return LoginType.NONE;
    }

    /**
     * Returns the cached profile if present; otherwise it decodes the stored Base64 string and
     * caches the result. When nothing is stored or decoding fails, null is returned and nothing is
     * cached, so the next call reads the stored data again.
     */
    public static UserProfile getUserProfile() {
        if (profile != null) {
            return profile;
        } else {
            String str = prefs.getString(userKey, "");
            if (!TextUtils.isEmpty(str)) {
                try {
                    final byte[] data = Base64.decode(str, Base64.DEFAULT);
                    if (data != null && data.length > 0) {
                        JceInputStream jceInputStream = new JceInputStream(data);
                        UserProfile userProfile = new UserProfile();
                        userProfile.readFrom(jceInputStream);
                        profile = userProfile;
                        return profile;
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    // Malformed Base64, or bytes that don't read as a UserProfile, end up here.
                    profile = null;
                }
            }
            return null;
        }
    }

    public static long getUid() {
        // -1 means no profile or no id is available.
        return getUserProfile() != null && getUserProfile().tId != null ? getUserProfile().tId.lUid : -1;
    }

    public static UserId getUserId() {
        UserId id;
        // When logged in, the cached profile's own UserId object is returned, so changes to it
        // also change the cached profile. Otherwise a fresh id is filled from the current token,
        // getUid, the guid and the version.
        if (isLogined() && getUserProfile() != null && getUserProfile().tId != null) {
            id = getUserProfile().tId;
        } else {
            id = new UserId();
            id.sAccessToken = LoginUDBClient.Companion.getInstance().getToken();
            id.lUid = UserModel.getUid();
            id.vGuid = CommonUtils.getGuid();
            id.sVersion = CommonUtils.getVersion();
        }
        return id;
    }

    /**
     * Returns true when logged in with a non-empty phone in the profile, or whenever the
     * verify-phone preference is false. Returns false when that preference is true and there is no
     * logged-in profile with a phone.
     */
    public static boolean needBindPhone() {
        if (UserModel.isLogined()) {
            UserProfile userProfile = UserModel.getUserProfile();
            if (userProfile != null && userProfile.tBase != null && !TextUtils.isEmpty(userProfile.tBase.sPhone)) {
                return true;
            }
            if (!UserModel.needVerifyPhone()) {
                return true;
            }
        } else {
            if (!UserModel.needVerifyPhone()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLogined() {
        // Logged in means a profile with base and id parts, a uid above zero and a non-empty
        // access token.
        if (getUserProfile() == null) {
            return false;
        } else if (getUserProfile().tBase == null || getUserProfile().tId == null) {
            return false;
        } else if (getUserProfile().tId.lUid <= 0) {
            return false;
        } else if (TextUtils.isEmpty(getUserProfile().tId.sAccessToken)) {
            return false;
        }

        return true;
    }

    public static boolean isAuthUser() {
        if (isLogined() && getUserProfile() != null && getUserProfile().tBase != null) {
            return getUserProfile().tBase.iUserType == 1;
        }
        return false;
    }

    /**
     * Refuses profiles that lack base or id parts or have a uid below 1. Otherwise it writes the
     * current token, version and guid into the passed object itself, caches it, and persists type
     * and profile in two separate commits. The returned value reflects only the profile write.
     */
    public static boolean saveLogin(UserProfile user, LoginType type) {
        if (user == null || user.tBase == null || user.tId == null) {
            return false;
        }

        if (user.tId.lUid < 1) {
            return false;
        }

        user.tId.sAccessToken = LoginUDBClient.Companion.getInstance().getToken();
        user.tId.sVersion = CommonUtils.getVersion();
        user.tId.vGuid = CommonUtils.getGuid();

        profile = user;
        loginType = type;

        prefs.edit().putInt(typeKey, loginType.value()).commit();

        final String userStr = Base64.encodeToString(user.toByteArray(), Base64.DEFAULT);
        return prefs.edit().putString(userKey, userStr).commit();
    }

    private static LoginType currentLoginType() {
        // The in-memory type starts as NONE, so it is read from preferences, but only while a user
        // is logged in.
        if (loginType == LoginType.NONE && isLogined()) {
            loginType = getLoginType();
        }
        return loginType;
    }

    public static void logout(Context context) {
        if (currentLoginType() == LoginType.QQ) {
            // For the QQ login type, ShareUtil's logout runs before local state is cleared.
            ShareUtil.getInstance(context).logout(context);
        }
        clearLogin();
    }

    public static boolean saveProfile(UserProfile user) {
        // After clearLogin this returns false until saveLogin runs again. After a restart the
        // login type is restored from preferences while a user is still logged in.
        if (currentLoginType() == LoginType.NONE) {
            LogUtil.error("UserModel", "error: sLoginType == -1");
            return false;
        }
        if (user == null || user.tBase == null || user.tId == null) {
            return false;
        }

        if (user.tId.lUid < 1) {
            return false;
        }

        user.tId.sAccessToken = LoginUDBClient.Companion.getInstance().getToken();
        user.tId.sVersion = CommonUtils.getVersion();
        user.tId.vGuid = CommonUtils.getGuid();

        profile = user;

        // loginType here holds the value currentLoginType just resolved, which is not NONE.
        prefs.edit().putInt(typeKey, loginType.value()).commit();
        final String userStr = Base64.encodeToString(user.toByteArray(), Base64.DEFAULT);
        return prefs.edit().putString(userKey, userStr).commit();
    }

    public static boolean clearLogin() {
        profile = null;
        loginType = LoginType.NONE;
        // Putting null removes the key, so getUserProfile then reads an empty string and returns
        // null. The stored login type is left in place.
        return prefs.edit().putString(userKey, null).commit();
    }

    public static boolean needVerifyPhone() {
        // Defaults to true when the preference has never been written.
        return PrefUtil.getBoolean(R.string.pre_key_need_verify_phone, true);
    }

    public static void upgradeUserType(){
        if (isLogined() && getUserProfile() != null && getUserProfile().tBase != null) {
            // Changes only the in-memory profile and writes nothing to preferences, so the stored
            // copy keeps the old type unless saveProfile runs.
            getUserProfile().tBase.iUserType = 1;
        }
    }

    public static String formatBirthday(int yyyymmdd) {
        // Splits the number by decimal digits: 123456 gives day 56, month 34 and year 12,
        // formatted as 12-34-56. Month and day below 10 get a leading zero; the year is not
        // padded.
        int dd = yyyymmdd % 100;
        int mm = (yyyymmdd - dd) % 10000 / 100;
        int yyyy = (yyyymmdd - mm * 100 - dd) / 10000;
        return String.valueOf(yyyy) + "-" + (mm >= 10 ? String.valueOf(mm) : "0" + String.valueOf(mm)) + "-" + (dd >= 10 ? String.valueOf(dd) : "0" + String.valueOf(dd));
    }

    /**
     * month runs from 1 to 12. For example, month 3, day 25: the cutoff constellationDays[2] is
     * 21, so the result is constellations[3]. A month outside 1 to 12 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getConstellation(int month, int day) {
        return day <= constellationDays[month - 1] ? constellations[month - 1] : constellations[month];
    }
}
