/*
 * Builds JSON strings for a video editor: a version string read from the app manifest's meta-data,
 * a description of screenshot images, and a list of timed lyric lines. For each existing image,
 * buildMessageJson reads an optional "<name>.exif" JSON sidecar beside it, attaches face data when
 * a matching face-filter image name is listed, and serialises everything with GsonUtils.
 * buildLyricJson turns lines from LyricParser into offset-shifted LyricInfo2 entries, and may pass
 * each text through wrapText. The methods share no state, so they can be called in any order.
 */
package com.yy.bi.videoeditor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.yy.bi.videoeditor.lrc.LyricInfo;
import com.yy.bi.videoeditor.lrc.LyricInfo2;
import com.yy.bi.videoeditor.lrc.LyricParser;
import com.yy.bi.videoeditor.services.VeServices;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.athena.klog.api.KLog;

public class OrangeFilterUtil {

    ///获取滤镜版本
    public static String getFilterVersion(Context context){
        String version = getMetaDataString(context,"ORANGE_FILTER_VERSION");
        if(TextUtils.isEmpty(version)){
            version="0.0.0.0";
        }
        return version;
    }

    /**
     * Returns null when the context or key is null, when the application has no meta-data bundle,
     * when the key is missing, or when the package lookup throws NameNotFoundException, which is
     * only logged.
     */
    public static String getMetaDataString(Context context,String key) {
        String value = null;
        if (null != context && key != null) {
            try {
                ApplicationInfo appInfo = null;

                appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = (appInfo == null) ? null : appInfo.metaData;

                if (null != bundle) {
                    value = bundle.getString(key);
                }
            } catch (PackageManager.NameNotFoundException e) {
                KLog.error("OrangeFilterUtil", e.toString());
            }
        }
        return value;
    }


    public static class OFMessage implements Serializable{
        public int id = 15;
        public String name = "";
        public String dateTime= "";
        public String meteorological= "";
        public String temperature= "";
        public String country= "";
        public String province= "";
        public String city= "";
        public String area= "";
        public String streets= "";
        public List<OFMessageImage> filters = new ArrayList<>();
    }

    public static class OFMessageImage implements Serializable{
        public String type= "";
        public String res= "";
        public String dateTime= "";
        public String country= "";
        public String province= "";
        public String city= "";
        public String area= "";
        public String streets= "";
        public String face= "";
    }

    /**
     * Formats the current time in the device's default time zone, for example "2024-01-31
     * 13:05:09". A new SimpleDateFormat is made on each call, so no formatter instance is shared
     * between threads.
     */
    private static String getCurrentDateTime(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date());
    }

    /**
     * 构造滤镜图片信息
     * @param path 截屏图片所在路径，
     * @param pics 如果截屏生成多张图片，则传进来ArrayList<String>的图片列表
     * @param facepics 如果有人脸滤镜，并保存了，facepic是图片的file名称
     */
    public static String buildMessageJson(String path,List<String> pics, List<String> facepics){
        OFMessage mess = new OFMessage();
        String nickName = VeServices.getInstance().getUserInfoSrv().getNickname();
        if(nickName == null) {
            nickName = "";
        }
        mess.name = nickName;
        mess.dateTime = getCurrentDateTime();

        // Empty names are skipped without adding an entry. A name whose file is missing still adds
        // an empty OFMessageImage, so filters lines up with the remaining non-empty pics.
        for (String pic : pics) {
            if(pic.length()>0){
                File picFile = new File(path + File.separator + pic);
                if(picFile.exists()){
                    OFMessageImage _mes = null;
                    // The sidecar's lines are concatenated without separators before parsing. If
                    // the sidecar is missing or unreadable, or parsing throws, a default
                    // OFMessageImage is used.
                    File picData = new File(picFile.getParent() + File.separator + picFile.getName() + ".exif");
                    if(picData.exists()){
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(picData.getAbsolutePath())))) {
                            StringBuilder sb = new StringBuilder();
                            String tmp;
                            while ((tmp = reader.readLine()) != null) {
                                sb.append(tmp);
                            }

                            _mes = GsonUtils.fromJson(sb.toString(),OFMessageImage.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(_mes == null){
                        _mes = new OFMessageImage();
                    }
                    // Matching tries the name with ".jpg" swapped for ".png" and the reverse, so
                    // for "a.jpg" both "a.png" and "a.jpg" match. Face data is looked up from the
                    // screenshot's own path, not from the face-filter name, and a null result
                    // leaves face unchanged.
                    for (String facepic : facepics) {
                        String pngpic =pic.replace(".jpg",".png");
                        String jpgpic =pic.replace(".png",".jpg");
                        //检查png pic 或 jpg pic
                        if(facepic.equals(pngpic) || facepic.equals(jpgpic)){
                            String _facepicinfo = FaceDetectUtils.getFaceDataJson(String.format(Locale.US,"%s%s%s",path,File.separator , pic));
                            if(_facepicinfo != null){
                                _mes.face = _facepicinfo;
                            }
                        }
                    }
                    mess.filters.add(_mes);
                }else{
                    mess.filters.add(new OFMessageImage());
                }
            }
        }
        return GsonUtils.toJson(mess);
    }

    /**
     * 生成歌词文件
     * @param lrcdata : 原始文件
     * @param offset : 偏移量
     * @param maxlen : 生成歌词文件时，最大行长度，歌词过长时，自动换行
     */
    public static String buildLyricJson(String lrcdata, int offset , int maxlen){
        // Each line's start and end are shifted earlier by offset. For example, a line from 1000
        // to 3000 with offset 1500 becomes start -500 and finish 1500. Its start is then clamped
        // to 0 and the line is kept.
        LyricInfo lrcInfo = LyricParser.Companion.parse(lrcdata);

        List<LyricInfo2> lrcList = new ArrayList<>();
        for (LyricInfo.LyricLine line : lrcInfo.getLines()) {
            LyricInfo2 item = new LyricInfo2();
            item.start = line.getStartTime() - offset;
            if(line.getEndTime() > line.getStartTime()) {
                item.finish = line.getEndTime() - offset;
            }else {
                //结束时间无效时，一直显示到最后
                item.finish = 99999999L;
            }
            item.text = line.getText();
            if(maxlen > 0) {
                item.text = wrapText(item.text,maxlen);
            }
            if(item.finish > 0) {
                if(item.start<0){
                    item.start = 0;
                }
                lrcList.add(item);
            }
        }
        return GsonUtils.toJson(lrcList);
    }

    /**
     * 根据n的长度来在合适的位置加换行符
     * @param target 完整的字符串
     * @param n 指定字符串长度
     * @return 换行之后的字符串
     */
    public static String wrapText(String target, int n) {

        // Existing newlines are removed first, so count measures characters since the last
        // inserted break.
        target = target.replaceAll("\n","");
        String result = "";
        int count = 0;
        for(int i=0;i<target.length();i++) {
            char tmp = target.charAt(i);
            if(tmp=='\n') {
                count = 0;
            }
            if (tmp==' '||tmp==','){
                // A break is inserted before a space or comma once count reaches n-2 or more. For
                // example, with n=10 and "hello world,foo", the space at count 5 is kept, and the
                // comma at count 11 gives "hello world\n,foo". The separator then starts the new
                // line and count restarts at 1.
                if (Math.abs(count - n) < 3 || count > n) {
                    count = 0;
                    result += "\n";
                }
            }
            count++;
            result += tmp;
        }
        return result;

    }
}
