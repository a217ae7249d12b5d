/*
 * Keeps up to ten recent search words per prefix in a private preferences file, as one
 * newline-joined string; each add reads the list, moves the word to the front, trims the list and
 * writes it back, and the load, save and clear aliases all route to those three methods.
 */
package com.duowan.bi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The words searched last, newest first, kept per search (the prefix names it, e.g. "doutu_").
 */
public class SearchHistoryUtil {
    private static final String PREF_NAME = "search_history";
    private static final String SEPARATOR = "\n";
    private static final int MAX_WORDS = 10;

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static ArrayList<String> getHistory(String prefix) {
        // Each prefix has its own key, the prefix plus "history"; an empty or missing value yields
        // an empty list, and every call returns a new mutable list.
        String words = prefs().getString(prefix + "history", "");
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(words)) {
            list.addAll(Arrays.asList(words.split(SEPARATOR)));
        }
        return list;
    }

    public static ArrayList<String> load(String prefix) {
        return getHistory(prefix);
    }

    public static ArrayList<String> getKeywords(String prefix) {
        return getHistory(prefix);
    }

    public static void addHistory(String word, String prefix) {
        // Empty words are ignored, and words holding the separator are refused because they would
        // come back split into two entries.
        if (TextUtils.isEmpty(word) || word.contains(SEPARATOR)) {
            return;
        }
        ArrayList<String> words = getHistory(prefix);
        // Removing first means a repeated word moves to the front instead of appearing twice; with
        // ten stored, an eleventh new word pushes out the oldest.
        words.remove(word);
        words.add(0, word);
        while (words.size() > MAX_WORDS) {
            words.remove(words.size() - 1);
        }
        prefs().edit().putString(prefix + "history", TextUtils.join(SEPARATOR, words)).apply();
    }

    public static void save(String word, String prefix) {
        addHistory(word, prefix);
    }

    public static void saveHistory(String word, String prefix) {
        addHistory(word, prefix);
    }

    public static void saveKeyword(String word, String prefix) {
        addHistory(word, prefix);
    }

    public static void clearHistory(String prefix) {
        prefs().edit().remove(prefix + "history").apply();
    }

    public static void clear(String prefix) {
        clearHistory(prefix);
    }

    public static void clearKeywords(String prefix) {
        clearHistory(prefix);
    }
}
