/*
 * Wraps a timeline's JSON text in one string field. The fromFile, fromReader and fromString paths
 * parse a JSON object whose skyTimelineJSON key holds that text. fromFilePath instead stores the
 * file's raw contents in the field without parsing them.
 */
package com.yy.bi.videoeditor.pojo.timeline;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@Keep
public class SkyTimelineJSON implements Serializable {
    public String skyTimelineJSON;

    public static SkyTimelineJSON fromFile(@NotNull File file) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
            Gson gson = new Gson();
            return gson.fromJson(reader, SkyTimelineJSON.class);
        }
    }

    public static SkyTimelineJSON fromReader(@NotNull Reader reader) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(reader, SkyTimelineJSON.class);
    }

    public static SkyTimelineJSON fromString(@NotNull String json) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(json, SkyTimelineJSON.class);
    }

    public static SkyTimelineJSON fromFilePath(@NotNull String filePath) throws Exception {
        // A null or empty path gives null rather than an exception.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File file = new File(filePath);
        // A missing path or a directory also gives null.
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        SkyTimelineJSON skyTimelineJSON = new SkyTimelineJSON();
        // readAsString returns null on a read error, so the result can be a non-null object whose
        // field is null.
        skyTimelineJSON.skyTimelineJSON = readAsString(filePath);
        return skyTimelineJSON;
    }

    /**
     * Line breaks are dropped, so the lines {"a": and 1} join as {"a":1}. The file is read with
     * the platform default charset.
     */
    public static String readAsString(String filePath) {
        File file = new File(filePath);
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
