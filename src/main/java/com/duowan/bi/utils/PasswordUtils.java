package com.duowan.bi.utils;

import java.security.MessageDigest;

/**
 * Passwords are sent to the account server as the hex MD5 of the text.
 */
public class PasswordUtils {

    public static String encode(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(password).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
