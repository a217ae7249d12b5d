package com.duowan.bi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.UserId;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.yy.hiidostatis.api.HiidoSDK;

import org.json.JSONObject;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.UUID;

/**
 * App-wide helpers: the client's identity (guid, device, version, the UserId sent with WUP
 * requests), cache folders, files of images in the image cache, and the results of uploads.
 */
public class CommonUtils {

    /**
     * The folders the app keeps files in; each is a folder of its own under the cache.
     */
    public enum CacheFileType {
        SdTemp, TEMP, TMP, DATA, DOUTU, EMOTICON, MATERIAL, SDKMaterial, VIDEO, LOCALVIDEO, LOCALVIDEOEDIT,
        LOCALVIDEOLIBFONT, LibFont, LYRIC, AudioRecord, Dubbing, Category, FRESCO, FaceBlendEffect, MixImage,
        SEGMENT_CACHE, VenusModel, WATEREFFECT, UPGRADE
    }

    private static final String PREF_NAME = "common_utils";
    private static final String KEY_GUID = "guid";
    private static byte[] guid;

    private static Context context() {
        return AppContextHolder.getContext();
    }

    // ---- identity ----

    /**
     * The client's id: 16 random bytes made on first use and kept.
     */
    public static synchronized byte[] getGuid() {
        if (guid == null) {
            SharedPreferences prefs = context().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String hex = prefs.getString(KEY_GUID, null);
            if (TextUtils.isEmpty(hex)) {
                UUID uuid = UUID.randomUUID();
                ByteBuffer buffer = ByteBuffer.allocate(16);
                buffer.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
                hex = toHex(buffer.array());
                prefs.edit().putString(KEY_GUID, hex).apply();
            }
            guid = fromHex(hex);
        }
        return guid;
    }

    /**
     * The guid in its older text form (hex).
     */
    public static String getOldGuid() {
        return toHex(getGuid());
    }

    public static String getClientId() {
        return getOldGuid();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getOldGuid() : id;
    }

    public static String getHiidoId() {
        return HiidoSDK.instance().getHdid(context());
    }

    /**
     * The uid statistics are reported under (-1 when signed out).
     */
    public static long getHiidoUid() {
        return UserModel.getUid();
    }

    public static long getStatUid() {
        return getHiidoUid();
    }

    public static PackageInfo getPackageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    public static String getVersion() {
        String name = getPackageInfo().versionName;
        return name != null ? name : "";
    }

    public static String getVersionName() {
        return getVersion();
    }

    public static String getAppVersion() {
        return getVersion();
    }

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "";
    }

    /**
     * Sent with every WUP call: client version, device and guid.
     */
    public static String getClientHeader() {
        return "version=" + getVersion() + "&os=android&deviceId=" + getDeviceId() + "&guid=" + getOldGuid();
    }

    public static String getClientIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no network interface to read
        }
        return "";
    }

    /**
     * The UserId sent with WUP requests: the signed-in user's, else an anonymous one with this
     * client's guid and version. needLogin tells whether the request is for a signed-in user; the
     * id is the same either way.
     */
    public static UserId getUserId(boolean needLogin) {
        return UserModel.getUserId();
    }

    public static UserId getUserId() {
        return UserModel.getUserId();
    }

    public static UserId buildUserId(boolean needLogin) {
        return UserModel.getUserId();
    }

    public static UserId buildUserId() {
        return UserModel.getUserId();
    }

    public static UserId createUserId() {
        return UserModel.getUserId();
    }

    public static UserId getBasicUserId() {
        return UserModel.getUserId();
    }

    // ---- folders ----

    /**
     * The folder for a type of file, made when missing: on external storage when there is one,
     * else in the app's own cache.
     */
    public static File getCacheDir(CacheFileType type) {
        File root = context().getExternalCacheDir();
        if (root == null) {
            root = context().getCacheDir();
        }
        File dir = new File(root, type.name());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getCacheFileDir(CacheFileType type) {
        return getCacheDir(type);
    }

    public static File getCacheDirectory(CacheFileType type) {
        return getCacheDir(type);
    }

    /**
     * A folder the user sees (pictures, or movies for videos), named after the app.
     */
    public static File getPublicDirectory(CacheFileType type) {
        String kind = type == CacheFileType.VIDEO || type == CacheFileType.LOCALVIDEO
                ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        File dir = new File(Environment.getExternalStoragePublicDirectory(kind), AppContextHolder.getAppName());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static long getAvailableSpaceMb() {
        StatFs stat = new StatFs(getCacheDir(CacheFileType.TEMP).getAbsolutePath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    // ---- files of images ----

    /**
     * The local file of a path or file:// uri when it exists, else null.
     */
    public static File getFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path.startsWith("file://") ? Uri.parse(path).getPath() : path);
        return file.exists() ? file : null;
    }

    /**
     * The file of an image: a local path as it is, a network image from the image cache once it
     * has been loaded; null otherwise.
     */
    public static File getCachedFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!url.startsWith("http")) {
            return getFile(url);
        }
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
        if (resource == null) {
            resource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(key);
        }
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
    }

    public static File getCachedFile(ImageView view, String url) {
        return getCachedFile(url);
    }

    public static File getCachedImageFile(String url) {
        return getCachedFile(url);
    }

    public static File getCachedImageFile(ImageView view, String url) {
        return getCachedFile(url);
    }

    public static File getImageFile(ImageView view, String url) {
        return getCachedFile(url);
    }

    public static File getImageCacheFile(String url) {
        return getCachedFile(url);
    }

    public static File getCachedFileByUrl(String url) {
        return getCachedFile(url);
    }

    public static void loadImage(SimpleDraweeView view, String url) {
        ImageSelectorUtil.loadImage(view, url);
    }

    public static void displayImage(SimpleDraweeView view, String url) {
        ImageSelectorUtil.loadImage(view, url);
    }

    /**
     * Saves the image shown (from the image cache) to the user's pictures.
     */
    public static void requestImageSave(ImageView view, Uri imageUri) {
        File source = getCachedFile(imageUri != null ? imageUri.toString() : null);
        if (source == null) {
            ToastUtil.showError("图片还没有加载完成");
            return;
        }
        File target = new File(getPublicDirectory(CacheFileType.DOUTU), source.getName() + ".jpg");
        if (FileUtils.copyFile(source, target)) {
            FileUtils.notifyMediaScan(context(), target);
            ToastUtil.showSuccess("已保存到" + target.getParent());
        } else {
            ToastUtil.showError("保存失败");
        }
    }

    // ---- upload results ----

    /**
     * The url of an uploaded file from the upload server's answer: the url itself, or JSON with a
     * "url" member (at the top or under "data"). Null when there is none.
     */
    public static String parseUploadResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        String text = result.trim();
        if (text.startsWith("http://") || text.startsWith("https://")) {
            return text;
        }
        try {
            JSONObject json = new JSONObject(text);
            String url = json.optString("url", null);
            if (TextUtils.isEmpty(url) && json.optJSONObject("data") != null) {
                url = json.optJSONObject("data").optString("url", null);
            }
            return TextUtils.isEmpty(url) ? null : url;
        } catch (Exception e) {
            return null;
        }
    }

    public static String parseUploadUrl(String result) {
        return parseUploadResult(result);
    }

    public static String parseUploadImageUrl(String result) {
        return parseUploadResult(result);
    }

    public static String parseUploadedUrl(String result) {
        return parseUploadResult(result);
    }

    public static String resolveNetPath(String result) {
        return parseUploadResult(result);
    }

    public static String toNetUrl(String result) {
        return parseUploadResult(result);
    }

    /**
     * The id of an uploaded picture: the file name of its url without the extension.
     */
    public static String getImgIdFromUrl(String result) {
        String url = parseUploadResult(result);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
