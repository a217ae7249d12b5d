// Replacement for the YY mobile per-account preferences (not served), written from its callers.
package com.yy.mobile.util.pref;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import tv.athena.util.RuntimeInfo;

/** One account's settings, in preferences of their own ("AccountPref_<uid>"). */
public final class AccountPref {
    private static final Map<Long, AccountPref> INSTANCES = new HashMap<>();
    private final SharedPreferences prefs;

    private AccountPref(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static synchronized AccountPref instance(long uid) {
        AccountPref pref = INSTANCES.get(uid);
        if (pref == null) {
            pref = new AccountPref(RuntimeInfo.sAppContext.getSharedPreferences("AccountPref_" + uid, 0));
            INSTANCES.put(uid, pref);
        }
        return pref;
    }

    /** The stored text, null when none. */
    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public boolean contain(String key) {
        return prefs.contains(key);
    }
}
