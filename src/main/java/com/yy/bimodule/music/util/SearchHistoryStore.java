package com.yy.bimodule.music.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The keywords searched, kept in the app's preferences under a key: oldest first, a keyword once (searched again,
 * it moves to the end), at most MAX of them.
 */
public class SearchHistoryStore {
    private static final int MAX = 10;
    private static final String PREFS = "music_search_history";

    public static ArrayList<String> getAll(Context context, String key) {
        ArrayList<String> all = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                all.add(array.getString(i));
            }
        } catch (JSONException e) {
            // an unreadable history counts as none
        }
        return all;
    }

    public static void add(Context context, String key, String keyword) {
        ArrayList<String> all = getAll(context, key);
        all.remove(keyword);
        all.add(keyword);
        while (all.size() > MAX) {
            all.remove(0);
        }
        prefs(context).edit().putString(key, new JSONArray(all).toString()).apply();
    }

    public static void clear(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
