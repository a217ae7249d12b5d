package com.duowan.bi.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Names, extensions, kinds and query parameters of picture urls and paths.
 */
public class UrlStringUtils {

    /**
     * Sizes of the thumbnails the image server makes.
     */
    public enum EImgUrlSize {
        SIZE_300_300(300, 300);

        public final int width;
        public final int height;

        EImgUrlSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private static String path(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    /**
     * The last part of the url's path, with its extension.
     */
    public static String getUrlName(String url) {
        String path = path(url);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileNameFromUrl(String url) {
        return getUrlName(url);
    }

    /**
     * The last part of the url's path without its extension.
     */
    public static String getFileName(String url) {
        String name = getUrlName(url);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension with its dot (".gif"), or defaultExtension when there is none.
     */
    public static String getExtension(String url, String defaultExtension) {
        String name = getUrlName(url);
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot).toLowerCase(Locale.US) : defaultExtension;
    }

    public static String getExtension(String url) {
        return getExtension(url, "");
    }

    public static String getFileExtension(String url) {
        return getExtension(url, "");
    }

    /**
     * A file name for a url: its MD5 with the url's extension (".jpg" when none).
     */
    public static String toFileName(String url) {
        return md5(url) + getExtension(url, ".jpg");
    }

    /**
     * A picture file name: name as it is when it has an extension, else with ".jpg".
     */
    public static String toImageFileName(String name) {
        return TextUtils.isEmpty(getExtension(name)) ? name + ".jpg" : name;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(String.valueOf(text).hashCode());
        }
    }

    public static boolean isGif(String url) {
        return ".gif".equals(getExtension(url));
    }

    public static boolean isGifUrl(String url) {
        return isGif(url);
    }

    public static boolean isAnimatedUrl(String url) {
        return isGif(url);
    }

    /**
     * Emoji pictures are gifs; they are sent as files, not as pictures.
     */
    public static boolean isEmoji(String path) {
        return isGif(path);
    }

    /**
     * Gifs are uploaded as they are.
     */
    public static boolean isUncompressible(String path) {
        return isGif(path);
    }

    public static boolean needsNoCompression(String path) {
        return isGif(path);
    }

    public static boolean isUrl(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"));
    }

    /**
     * The url of the image server's thumbnail of that size.
     */
    public static String getSizedImageUrl(String url, EImgUrlSize size) {
        if (!isUrl(url)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "w=" + size.width + "&h=" + size.height;
    }

    public static String buildImageUrl(String url, EImgUrlSize size) {
        return getSizedImageUrl(url, size);
    }

    /**
     * The query parameters of a url (the last value of a repeated name).
     */
    public static Map<String, String> parseParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    public static Map<String, String> parseUrlParams(String url) {
        return parseParams(url);
    }

    public static Map<String, String> getUrlParams(String url) {
        return parseParams(url);
    }

    /**
     * Where the picture of a url is kept in the sticker folder.
     */
    public static String getSavePath(String url) {
        return CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU).getAbsolutePath() + "/" + toFileName(url);
    }
}
