// Replacement for the funbox storage library, written from its callers: a persistent byte store by key (one file a key).
package com.funbox.lang.db.cache;

import android.app.ActivityThread;
import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KeyValueCache {
    private static final KeyValueCache INSTANCE = new KeyValueCache();

    public static KeyValueCache getInstance() {
        return INSTANCE;
    }

    private File fileOf(String key) {
        Context context = ActivityThread.currentApplication();
        if (context == null || key == null) {
            return null;
        }
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return new File(new File(context.getFilesDir(), "kv_cache"), name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Removes every entry. */
    public synchronized void clear() {
        Context context = ActivityThread.currentApplication();
        File[] files = context == null ? null : new File(context.getFilesDir(), "kv_cache").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Null when nothing is stored under the key. */
    public synchronized byte[] getBytes(String key) {
        File file = fileOf(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    /** Null bytes remove the entry; false when it could not be written. */
    public synchronized boolean putBytes(String key, byte[] bytes) {
        File file = fileOf(key);
        if (file == null) {
            return false;
        }
        if (bytes == null) {
            return !file.exists() || file.delete();
        }
        File dir = file.getParentFile();
        File tmp = new File(dir, file.getName() + ".tmp");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(bytes);
            }
            return tmp.renameTo(file);
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
    }
}
