package com.duowan.bi.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.duowan.bi.utils.AppContextHolder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A face cut out of one of the user's pictures: faceUrl is the gray face, colorFaceUrl the colour
 * one (face style 1). The faces are kept as files for composing. The class also keeps the chosen
 * face style and the names the user typed for name stickers.
 */
public class FaceObjImg implements Serializable, MultiItemEntity {
    private static final String PREF_NAME = "face_obj";
    private static final String KEY_FACE_STYLE = "face_style";
    private static final String KEY_FACE_ISSUED = "face_issued";
    private static final String KEY_USER_NAMES = "user_names";
    private static final String KEY_LAST_USER_NAME = "last_user_name";
    private static final String NAME_SEPARATOR = "\n";
    private static final int MAX_USER_NAMES = 10;

    public String imgId;
    public String imgUrl;
    public String faceUrl;
    public String colorFaceUrl;
    public String faceGroupId;
    /** The item type of the face list: 1 for a face, 0 for the add tile. */
    public int type = 1;

    public FaceObjImg() {
    }

    public FaceObjImg(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public String getFaceUrl(int faceStyle) {
        return faceStyle == 1 ? colorFaceUrl : faceUrl;
    }

    /**
     * The face file of this style when it has been downloaded, else null.
     */
    public String getFaceFilePath(int faceStyle) {
        File file = faceFile(getFaceUrl(faceStyle));
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }

    public boolean isFaceFileExist(int faceStyle) {
        return getFaceFilePath(faceStyle) != null;
    }

    /**
     * Downloads both faces that are not downloaded yet.
     */
    public void downloadFace() {
        download(faceUrl);
        download(colorFaceUrl);
    }

    static void download(String url) {
        File file = faceFile(url);
        if (file != null && !file.exists()) {
            FileLoader.INSTANCE.downloadFile(file.getAbsolutePath(), url, null);
        }
    }

    static File faceFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File dir = new File(AppContextHolder.getContext().getFilesDir(), "face");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, Integer.toHexString(url.hashCode()) + ".png");
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getFaceStyle() {
        return prefs().getInt(KEY_FACE_STYLE, 0);
    }

    /**
     * How many faces a sticker takes: 1 single (the default), 2 a pair.
     */
    public static int getFaceIssued() {
        return prefs().getInt(KEY_FACE_ISSUED, 1);
    }

    public static void setFaceIssued(int faceIssued) {
        prefs().edit().putInt(KEY_FACE_ISSUED, faceIssued).apply();
    }

    public static void setFaceStyle(int faceStyle) {
        prefs().edit().putInt(KEY_FACE_STYLE, faceStyle).apply();
    }

    /**
     * The names, most recently used first.
     */
    public static List<String> getAllUserName() {
        String names = prefs().getString(KEY_USER_NAMES, "");
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(names)) {
            list.addAll(Arrays.asList(names.split(NAME_SEPARATOR)));
        }
        return list;
    }

    public static ArrayList<String> getCandidateUserNameList() {
        return new ArrayList<>(getAllUserName());
    }

    private static void saveUserNames(List<String> names) {
        while (names.size() > MAX_USER_NAMES) {
            names.remove(names.size() - 1);
        }
        prefs().edit().putString(KEY_USER_NAMES, TextUtils.join(NAME_SEPARATOR, names)).apply();
    }

    public static void addUserName(String name) {
        updateUserName(name);
    }

    /**
     * Puts the name first, adding it when new.
     */
    public static void updateUserName(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        List<String> names = getAllUserName();
        names.remove(name);
        names.add(0, name);
        saveUserNames(names);
    }

    public static void delUserName(String name) {
        List<String> names = getAllUserName();
        if (names.remove(name)) {
            saveUserNames(names);
        }
    }

    public static String getLastUserName() {
        return prefs().getString(KEY_LAST_USER_NAME, "");
    }

    public static void setLastUserName(String name) {
        prefs().edit().putString(KEY_LAST_USER_NAME, name).apply();
    }
}
