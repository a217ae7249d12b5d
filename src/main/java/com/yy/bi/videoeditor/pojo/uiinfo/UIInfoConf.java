/*
 * Template UI configuration read from JSON through Gson, covering edit permissions, face, filter,
 * music and video settings, and counts. Nested configs such as VideoConfig arrive as objects.
 * Fields the JSON omits keep their initial values, because Gson builds the object through the
 * no-argument constructor.
 */
package com.yy.bi.videoeditor.pojo.uiinfo;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Keep
public class UIInfoConf implements Serializable {

    public boolean editable;//是否可编辑
    public boolean textEditable;//是否可修改文字
    public List<String> actorList;//模板中的活动演员列表
    /**
     * A list form here and a single-file form, faceDetectFile, are both read, and the JSON may
     * fill either one.
     */
    public List<String> faceDetectFiles;//人脸变换模式需要的文件
    /**
     * Untyped elements arrive from Gson as maps, lists, strings, booleans or Doubles.
     */
    public List<Object>  skyEffectInputConf;//AI变换模式天空所需的数据

    /**
     * Stays false when the JSON has no needModeling key.
     */
    public boolean needModeling = false;//是否需要仿妆,默认不需要

    //仿上位机 js需要的原始数据结构
    public List<MultiMappingModel> multiMapping;

    //起始绘制坐标x位置(随机)
    public double centerPointX;

    //起始绘制坐标y位置(随机)
    public double centerPointY;

    //视频的宽长比
    public double aspect;

    //是否需要脉冲计算
    public boolean needFrequency = false;

    //是否使用效镜映射功能(人脸变换)
    public boolean useEffectMapping = false;

    //尺寸
    public double width;

    //图形内存
    public double graphicsMemory;

    //帧数
    public int frames;

    //内部内存
    public int internalMemory;

    //旋转角度
    public int rotate;

    //逻辑提供方提供的色彩过滤器参数
    public String randomFilterParam;

    //逻辑提供方提供的色彩过滤器参数列表
    public List<String> randomFilterParams;

    //逻辑提供方提供的文字过滤器参数
    public String textFilterParams;

    //人脸识别csv文件
    public String faceDetectFile;

    public String thumbImage;

    //人脸模型配置文件
    public FaceMeshConfig facemeshConfig;

    //音乐配置
    public MusicConfig musicConfig;

    //视频模版配置
    public VideoConfig videoConfig;

    //模版可编辑配置
    public EditableTemplate editableTemplate;

    //是否支持声音特效
    public boolean hasSoundEffect;

    //该模板支持多少素材剪裁
    public int limitCount;

    //音效模板的时长
    public int duration;

    /**
     * Closes the file stream it opens, while fromReader leaves its reader to the caller.
     */
    public static UIInfoConf fromFile(@NotNull File file) throws Exception {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
            Gson gson = new Gson();
            return gson.fromJson(reader, UIInfoConf.class);
        }
    }

    public static UIInfoConf fromReader(@NotNull Reader reader) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(reader, UIInfoConf.class);
    }

    public static UIInfoConf fromString(@NotNull String json) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(json, UIInfoConf.class);
    }

}
