// Replacement for the YY mobile MD5 helper (not served), written from its callers.
package com.yy.mobile.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests in lower-case hex. */
public final class MD5Utils {
    /**
     * Hashes a string's UTF-8 bytes (a null string hashes as the text "null") or a file read in 64
     * KB chunks, writing each digest byte as two lower-case hex digits.
     */
    private MD5Utils() {
    }

    public static String getMD5String(String text) {
        MessageDigest digest = md5();
        return hex(digest.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
    }

    /** Null when the file can't be read. */
    public static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = md5();
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (IOException e) {
            return null;
        }
    }

    public static String getFileMd5String(String path) {
        return fileMd5(new File(path));
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
