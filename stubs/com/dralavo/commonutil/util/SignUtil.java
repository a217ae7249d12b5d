// Replacement for the commonutil signing helper (not served), written from its callers.
package com.dralavo.commonutil.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignUtil {
    private SignUtil() {
    }

    /** The request signature of a text: its MD5 in lower-case hex. */
    public static String sign(String text) {
        return md5(text);
    }

    /** The text's MD5 in lower-case hex. */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
