package com.duowan.bi.proto;

import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.FileUtils;

import java.io.File;

/**
 * Stickers the user makes on the device.
 */
public class EmojiUtil {

    /**
     * Enters a made sticker (a picture file) in the device's picture database, so galleries and
     * other apps' pickers list it.
     */
    public static void addEmojiToEmojiDB(String path) {
        FileUtils.notifyMediaScan(AppContextHolder.getContext(), new File(path));
    }
}
