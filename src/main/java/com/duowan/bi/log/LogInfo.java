/*
 * Carries one log record: constructors record what was called, its code, description, server IP
 * and user id, and toJson fills in device and network details just before turning the whole object
 * into JSON with Gson. Constructors with fewer arguments pass defaults down to the six-argument
 * one: no server IP, DEFAULT_ERR_CODE as the code, and the current user id from UserModel.
 */
package com.duowan.bi.log;

import android.os.Build;

import com.duowan.bi.BiApplication;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.NetTypeUtils;
import com.google.gson.Gson;

public class LogInfo {

    public static final String PAY_REQUEST = "购买素材请求";
    public static final String PAY_RESULT = "购买素材结果";

    public final static String MATERIAL_EDIT_VIDEO = "视频素材生成";
    public final static String MATERIAL_EDIT_VIDEO_SAVE = "视频素材保存";
    public final static String MATERIAL_EDIT_PIC = "图片素材生成";
    public final static String MATERIAL_EDIT_PIC_SAVE = "图片素材保存";
    public final static String MATERIAL_RESULT_PIC_PREVIEW = "图片素材结果预览";
    public final static String MATERIAL_EDIT_DUBBING = "配音素材生成";
    public final static String MATERIAL_EDIT_DUBBING_SAVE = "配音素材保存";
    public final static String MATERIAL_EDIT_CUSTOM = "自定义素材生成";
    public final static String MATERIAL_EDIT_CUSTOM_SAVE = "自定义素材保存";
    public final static String MATERIAL_EDIT_LOCAL_VIDEO = "本地化视频素材生成";
    public final static String MATERIAL_EDIT_LOCAL_FACEBLEND_PIC = "本地化人脸融合";
    public final static String MATERIAL_FORM_PIC_UPLOAD = "表单图片上传";

    /**
     * Used as the code by every constructor that takes no code argument.
     */
    private static final int DEFAULT_ERR_CODE = -201;
    /**
     * Gson uses the field names as JSON keys, so renaming a field changes the log output; the
     * static constants are left out because Gson skips static fields.
     */
    public String function;
    public String network;
    public String serverIp;
    public String os_ver;
    public String device;
    public String bi_name;
    public String city;
    public long uid;
    public int code;
    public String desc;

    public LogInfo(String function, String desc) {
        this(function, null, desc);
    }

    public LogInfo(String function, String biName, String desc) {
        this(function, biName, DEFAULT_ERR_CODE, desc);
    }

    public LogInfo(String function, String biName, int code, String desc) {
        this(function, biName, code, desc, null);
    }

    /**
     * Both this and the (String, String, int, String) constructor accept an int, and Java picks
     * the int one. So new LogInfo("f", "b", 5, "d") stores 5 as the code, not as the uid; pass a
     * long such as 5L to reach this one.
     */
    public LogInfo(String function, String biName, long uid, String desc) {
        this(function, biName, uid, DEFAULT_ERR_CODE, desc);
    }

    /**
     * The uid is read from UserModel when the object is built, not when it is serialized.
     */
    public LogInfo(String function, String biName, int code, String desc, String serverIp) {
        this(function, biName, UserModel.getUid(), code, desc, serverIp);
    }

    public LogInfo(String function, String biName, long uid, int code, String desc) {
        this(function, biName, uid, code, desc, null);
    }

    public LogInfo(String function, String biName, long uid, int code, String desc, String serverIp) {
        this.function = function;
        this.bi_name = biName;
        this.uid = uid;
        this.code = code;
        this.desc = desc;
        this.serverIp = serverIp;
    }

    /**
     * Changes the object itself: device fields are refilled on each call, and newlines in
     * function, bi_name and desc become spaces, so each record stays on one line. Calling it twice
     * gives the same text apart from a possible change of network type.
     */
    public String toJson() {
        os_ver = Build.VERSION.RELEASE;
        device = Build.MANUFACTURER + "_" + Build.MODEL;
        network = NetTypeUtils.getNetType(BiApplication.getInstance());
        if (function != null) {
            function = function.replace("\n", " ");
        }
        if (bi_name != null) {
            bi_name = bi_name.replace("\n", " ");
        }
        if (desc != null) {
            desc = desc.replace("\n", " ");
        }

        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
