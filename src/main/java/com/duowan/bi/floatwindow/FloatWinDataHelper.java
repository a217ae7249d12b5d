/*
 * Collects locally cached images for the floating window and keeps two short, preference-backed
 * histories of recently used packages. loadHotImgs scans the DOUTU cache directory on a background
 * executor and keeps .jpg and .gif files. It sorts them newest first, turns their file names into
 * DouTuHotImg entries, stores the result in the shared static hotImgs list, and then hands that
 * list to the callback on the main thread. saveHistory reads the stored history for the package's
 * type, moves the package to the front and writes back at most four entries as a JSON array of
 * each bean's JSON string. getAllPkgHistory returns the emoji history followed by the package
 * history.
 */
package com.duowan.bi.floatwindow;

import android.text.TextUtils;

import com.duowan.bi.BiApplication;
import com.duowan.bi.R;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.utils.CommonUtils;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.PrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现悬浮窗的本地静态数据的保存和获取
 */
public class FloatWinDataHelper {

    /**
     * 循环递归读取文件夹内的所有文件
     */
    private static void collectMatchingFiles(File file, String[] filterExts, ArrayList<String> result) {
        // The walk is depth-first. A null file adds nothing, and a directory whose listFiles
        // returns null is skipped without error.
        if (file != null) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        collectMatchingFiles(f, filterExts, result);
                    }
                }
            } else {
                String fileAbsolutePath = file.getAbsolutePath();

                // Extensions are tried in order and the loop returns at the first suffix match, so
                // each path is added at most once. Matching is case-sensitive, so a file ending in
                // ".JPG" is not collected.
                for (String ext : filterExts) {
                    switch (ext) {
                        default:
                            if (fileAbsolutePath.endsWith(ext)) {
                                result.add(fileAbsolutePath);
                                return;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Shared cache that loadHotImgs fills and removeHotImg edits. Callbacks receive this same list
     * object, so a later removal is visible to anyone still holding it.
     */
    public static ArrayList<DouTuHotImg> hotImgs = new ArrayList<>();

    public static void loadHotImgs(final Method.Func1<List<DouTuHotImg>, Void> callback) {

        // A non-empty cache skips the disk scan and invokes the callback synchronously on the
        // caller's thread. An empty list triggers a fresh scan on every call.
        if (hotImgs != null && hotImgs.size() > 0) {
            callback.invoke(hotImgs);
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // With a null callback the background task does nothing, and the cache stays as it
                // was.
                if (callback != null) {
                    String[] filterExts = {".jpg", ".gif"};
                    File willOpenFile = CommonUtils.getCacheFileDir(CommonUtils.CacheFileType.DOUTU);

                    ArrayList<String> localDouTuImages = new ArrayList<>();
                    collectMatchingFiles(willOpenFile, filterExts, localDouTuImages);

                    // Sorting happens before building, so hotImgs keeps newest-first order for the
                    // callback.
                    Collections.sort(localDouTuImages, new ModifiedTimeComparator());

                    // The shared list is replaced on the worker thread, and only afterwards is the
                    // callback posted to the main handler.
                    hotImgs = buildHotImgs(localDouTuImages);
                    BiApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.invoke(hotImgs);
                        }
                    });
                }
            }
        });
    }

    public static void removeHotImg(String fThumb) {
        // Removes only the first matching entry. GIF entries (pic_type 2) are compared by
        // fgif_thumb and static ones (pic_type 1) by fthumb, and other types never match. Breaking
        // right after remove keeps the index loop from skipping or overrunning.
        for (int i = 0; i < hotImgs.size(); i++) {
            DouTuHotImg douTuHotImg = hotImgs.get(i);
            if (douTuHotImg.pic_type == 2) {
                // fThumb must be non-null because equals is called on it.
                if (fThumb.equals(douTuHotImg.fgif_thumb)) {
                    hotImgs.remove(i);
                    break;
                }
            } else if (douTuHotImg.pic_type == 1) {
                if (fThumb.equals(douTuHotImg.fthumb)) {
                    hotImgs.remove(i);
                    break;
                }
            }
        }
    }

    private static ArrayList<DouTuHotImg> buildHotImgs(ArrayList<String> localDouTuImages) {
        // This local list shadows the static hotImgs, so the result is a fresh list and the cache
        // is untouched until the caller assigns it.
        ArrayList<DouTuHotImg> hotImgs = new ArrayList<>();
        for (int i = 0; i < localDouTuImages.size(); i++) {
            File file = new File(localDouTuImages.get(i));
            if (file.isFile() && file.exists()) {
                String fileName = file.getName();
                // 文件名以 "--" 分隔为两段，第一段为 listid
                String[] hotImgsName = fileName.split("--");
                DouTuHotImg douTuHotImg = new DouTuHotImg();
                if (hotImgsName != null && hotImgsName.length == 2) {
                    if (!TextUtils.isEmpty(hotImgsName[0]) && !TextUtils.isEmpty(hotImgsName[1])) {
                        douTuHotImg.listid = hotImgsName[0];
                        douTuHotImg.isLocal = true;
                        // The type comes from the file-name suffix. Only .jpg and .gif reach this
                        // point, so anything not ending in .gif is static type 1.
                        if (fileName.endsWith(".gif")) {
                            douTuHotImg.pic_type = 2;
                            douTuHotImg.localPath = localDouTuImages.get(i);
                        } else {
                            douTuHotImg.pic_type = 1;
                            douTuHotImg.localPath = localDouTuImages.get(i);
                        }
                        hotImgs.add(douTuHotImg);
                    }
                }
            }
        }
        return hotImgs;
    }

    /**
     * 时间从新到旧降序排序
     */
    private static class ModifiedTimeComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            File file1 = new File(lhs);
            File file2 = new File(rhs);
            // When both files exist, an older lhs returns 1 so newer files sort first. For
            // example, lhs modified at 100 and rhs at 200 gives 1, and rhs is placed ahead.
            if (file1.isFile() && file1.exists() && file2.isFile() && file2.exists()) {
                if (file1.lastModified() < file2.lastModified()) {
                    return 1;
                }
            }
            if (file1.lastModified() > file2.lastModified()) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * 将新的表情包放到历史列表最前面
     */
    private static ArrayList<FloatWinEmoticonPkgBean> moveToFront(ArrayList<FloatWinEmoticonPkgBean> eps, FloatWinEmoticonPkgBean newPkg) {
        // Relies on FloatWinEmoticonPkgBean.equals. The list is changed in place and also
        // returned. Only the first equal entry is moved to index 0; if none matches, newPkg is
        // inserted at index 0.
        boolean existed = false;
        for (int i = 0; i < eps.size(); i++) {
            FloatWinEmoticonPkgBean eb = eps.get(i);
            if (newPkg.equals(eb)) {
                existed = true;
                eps.remove(i);
                eps.add(0, newPkg);
                break;
            }
        }

        if (!existed) {
            eps.add(0, newPkg);
        }

        return eps;
    }

    /**
     * 存储表情到历史数据里面
     */
    public static void saveHistory(FloatWinEmoticonPkgBean pkg) {
        if (pkg != null) {
            // Emoji packages and every other package type are stored under separate preference
            // keys with separate four-entry limits.
            if (pkg.mPkgType == FloatWinEmoticonPkgBean.PKG_TYPE_EMOJI) {
                ArrayList<FloatWinEmoticonPkgBean> eps = getEmojiHistory();// 最多保存4个emoji

                moveToFront(eps, pkg);

                JSONArray array = new JSONArray();
                // Truncation happens after the move. For example, stored [A,B,C,D] plus a new E is
                // saved as [E,A,B,C], and saving C again gives [C,A,B,D].
                for (int i = 0; i < eps.size() && i < 4; i++) {
                    FloatWinEmoticonPkgBean epb = eps.get(i);
                    array.put(epb.getJsonString());
                }

                // The stored value is a JSON array of strings, each one a bean's own JSON text,
                // which the getters parse back element by element.
                PrefUtil.putString(R.string.pref_key_fw_emoji_history_s, array.toString());
            } else {
                ArrayList<FloatWinEmoticonPkgBean> eps = getEmoticonPkgHistory();// 最多保存4个表情包

                moveToFront(eps, pkg);

                JSONArray array = new JSONArray();
                for (int i = 0; i < eps.size() && i < 4; i++) {
                    FloatWinEmoticonPkgBean epb = eps.get(i);
                    array.put(epb.getJsonString());
                }

                PrefUtil.putString(R.string.pref_key_fw_emoticon_pkg_history_s, array.toString());
            }
        }
    }

    /**
     * Each getter call re-reads and re-parses the preference, so each history is parsed twice
     * here. Emoji entries always come first.
     */
    public static ArrayList<FloatWinEmoticonPkgBean> getAllPkgHistory() {
        ArrayList<FloatWinEmoticonPkgBean> pkgs = new ArrayList<>();

        if (getEmojiHistory().size() > 0) {
            pkgs.addAll(getEmojiHistory());
        }

        if (getEmoticonPkgHistory().size() > 0) {
            pkgs.addAll(getEmoticonPkgHistory());
        }

        return pkgs;
    }

    private static ArrayList<FloatWinEmoticonPkgBean> getEmoticonPkgHistory() {
        ArrayList<FloatWinEmoticonPkgBean> eps = new ArrayList<>();
        // The default is null, so an unsaved history yields an empty list.
        String json = PrefUtil.getString(R.string.pref_key_fw_emoticon_pkg_history_s, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    eps.add(new FloatWinEmoticonPkgBean(array.get(i).toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return eps;
    }

    private static ArrayList<FloatWinEmoticonPkgBean> getEmojiHistory() {
        ArrayList<FloatWinEmoticonPkgBean> eps = new ArrayList<>();
        // Unlike the package history, this falls back to four built-in emoji entries when nothing
        // has been saved. The default JSON is rebuilt on every call, even when a stored value
        // exists.
        String json = PrefUtil.getString(R.string.pref_key_fw_emoji_history_s, buildDefaultEmojiHistoryJson());
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    eps.add(new FloatWinEmoticonPkgBean(array.get(i).toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return eps;
    }


    /**
     * 没有历史记录时使用的默认emoji数据
     */
    private static String buildDefaultEmojiHistoryJson(){
        // Each default entry carries name, pkg_type 0, id and cover, in the same shape the bean
        // constructor parses from stored history.
        JSONArray array = new JSONArray();
        try {
            JSONObject object0 = new JSONObject();
            object0.put("name", "大笑");
            object0.put("pkg_type", 0);
            object0.put("id", "emoji_05861f0b4a66392cc083bea759b26ee9");
            object0.put("cover", "http://static.example/bd/201708/25/3ad7a919d6949f59bcce569557950000.jpg?w=64&h=64");
            array.put(object0);

            JSONObject object1 = new JSONObject();
            object1.put("name", "微笑");
            object1.put("pkg_type", 0);
            object1.put("id", "emoji_b18a9246080d5f0a7b972b3fc55ad11b");
            object1.put("cover", "http://static.example/bd/201708/25/3ad7a91aff949f59264f39913a910000.jpg?w=64&h=64");
            array.put(object1);

            JSONObject object2 = new JSONObject();
            object2.put("name", "酷");
            object2.put("pkg_type", 0);
            object2.put("id", "emoji_a216b88a422845426ed504a9cf8750ba");
            object2.put("cover", "http://static.example/bd/201708/25/3ad7a91a11959f59294f9f91a0910000.jpg?w=64&h=64");
            array.put(object2);

            JSONObject object3 = new JSONObject();
            object3.put("name", "大哭");
            object3.put("pkg_type", 0);
            object3.put("id", "emoji_68f8353eb60aeb13f5e73da8616e23f0");
            object3.put("cover", "http://static.example/bd/201708/25/3ad7a91a1d959f59234fcd91ce910000.jpg?w=64&h=64");
            array.put(object3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }
}
