// Replacement for the YY common DB cache (not served), written from its callers: a key-value cache of strings and bytes.
package com.yy.db;

import android.app.ActivityThread;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Keeps what the network clients store by key in the app's own storage, as the device's database does: one file a
 * key, its first byte telling a string ('s') from bytes ('b').
 */
public enum CommonDBCache {
    INSTANCE;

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
            return new File(new File(context.getFilesDir(), "common_db_cache"), name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized boolean write(String key, char type, byte[] value) {
        File file = fileOf(key);
        if (file == null) {
            return false;
        }
        if (value == null) {
            file.delete();
            return false;
        }
        File dir = file.getParentFile();
        File tmp = new File(dir, file.getName() + ".tmp");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(type);
                out.write(value);
            }
            return tmp.renameTo(file);
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
    }

    private synchronized byte[] read(String key, char type) {
        File file = fileOf(key);
        try {
            byte[] bytes = file == null || !file.isFile() ? null : Files.readAllBytes(file.toPath());
            return bytes == null || bytes.length == 0 || bytes[0] != type ? null : Arrays.copyOfRange(bytes, 1, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }

    /** Stores value under key (a null value removes the key); true when a value was stored. */
    public boolean put(String key, String value) {
        return write(key, 's', value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public boolean put(String key, byte[] value) {
        return write(key, 'b', value);
    }

    public String getString(String key) {
        byte[] value = read(key, 's');
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    public byte[] getBytes(String key) {
        return read(key, 'b');
    }
}
