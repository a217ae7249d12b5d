package com.bi.minivideo.main.camera.record.game;

import com.bi.minivideo.json.EventJsonUtil;
import com.bi.minivideo.main.camera.record.game.data.GameBean;
import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GameStorage;
import com.bi.minivideo.storage.AppFileStorage;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The expression list last received from the server, kept in a file (and in memory for the
 * session) so the panel can show at once; and whether an expression's package is already here.
 */
public class GameDataCache {

    private static final String TAG = "GameDataCache";
    private static final String FILE_NAME = "game_data.json";

    private static volatile GameData memory;

    private static File cacheFile() {
        File dir = new File(AppFileStorage.getRootDir(), "game");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, FILE_NAME);
    }

    /**
     * Writes the list in the background; a null list is ignored.
     */
    public static void saveGameData(GameData gameData) {
        if (gameData == null) {
            return;
        }
        memory = gameData;
        final String json = EventJsonUtil.toJson(gameData);
        Schedulers.io().scheduleDirect(() -> {
            try (OutputStream out = new FileOutputStream(cacheFile())) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                MLog.error(TAG, "save game data failed", e);
            }
        });
    }

    /**
     * Emits the kept list on a background thread; fails (NoSuchElementException) when none is
     * kept or the file cannot be read.
     */
    public static Observable<GameData> loadGameData() {
        return Observable.fromCallable(() -> {
            GameData data = memory;
            if (data != null) {
                return data;
            }
            File file = cacheFile();
            if (!file.exists()) {
                throw new NoSuchElementException("no cached game data");
            }
            byte[] bytes = new byte[(int) file.length()];
            try (InputStream in = new FileInputStream(file)) {
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            }
            data = EventJsonUtil.fromJson(new String(bytes, StandardCharsets.UTF_8), GameData.class);
            if (data == null) {
                throw new NoSuchElementException("empty game data cache");
            }
            memory = data;
            return data;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Points the item at its package and marks it downloaded (2) when the package is complete,
     * else not downloaded (0), unless it is downloading.
     */
    public static void prepareItem(GameItem item, GameBean bean) {
        if (item == null || bean == null || bean.md5 == null) {
            return;
        }
        item.zipPath = GameStorage.getZipPath(bean.md5);
        String unzipPath = GameStorage.getUnzipPath(bean.md5);
        boolean ready = FileUtil.isFileExist(item.zipPath)
                && GameStorage.hasUnzipFileCount(bean.md5)
                && GameStorage.getUnzipFileCount(bean.md5) == GameStorage.getFileCount(unzipPath);
        if (ready) {
            item.unzipPath = unzipPath;
            item.downloadState = 2;
        } else if (item.downloadState != 1) {
            item.downloadState = 0;
        }
    }

    /**
     * Forgets the list kept in memory (a new record session reads it from the file again).
     */
    public static void reset() {
        memory = null;
    }
}
