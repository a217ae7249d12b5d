package com.duowan.bi.utils;

import android.text.TextUtils;

import com.duowan.bi.net.Address.AddressRegistry;
import com.duowan.bi.net.Address.AddressType;
import com.duowan.bi.net.ProtoRequest;

import java.util.HashMap;
import java.util.Locale;

/**
 * Where files are uploaded: "upload.php" on the app's upload server (the address picked for
 * AddressType.VIDEO_SHARE, or the one set in the system property ProtoRequest.ADDRESS_PROPERTY,
 * with the picked host then sent as the Host header). The server answers with the file's url.
 */
public class UploadResourceUtil {

    private static String address() {
        String setting = System.getProperty(ProtoRequest.ADDRESS_PROPERTY);
        if (!TextUtils.isEmpty(setting)) {
            return setting;
        }
        return AddressRegistry.selectorFor(AddressType.VIDEO_SHARE).currentAddress().toString();
    }

    public static String getUploadUrl() {
        return "http://" + address() + "/upload.php";
    }

    public static String getUploadUrl(long uid, ResType type) {
        return getUploadUrl() + "?type=" + type.name().toLowerCase(Locale.US) + "&uid=" + uid;
    }

    public static String getPictureUploadUrl() {
        return getUploadUrl() + "?type=" + ResType.PICTURE.name().toLowerCase(Locale.US);
    }

    /**
     * The Host header of the upload server when its address is overridden.
     */
    public static HashMap<String, String> getUploadHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(System.getProperty(ProtoRequest.ADDRESS_PROPERTY))) {
            headers.put("Host", AddressRegistry.selectorFor(AddressType.VIDEO_SHARE).currentAddress().toString());
        }
        return headers;
    }

    /**
     * Who uploads: the user's id and the client's version.
     */
    public static HashMap<String, String> getUploadParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(com.duowan.bi.model.UserModel.getUid()));
        params.put("version", CommonUtils.getVersion());
        params.put("platform", "android");
        return params;
    }
}
