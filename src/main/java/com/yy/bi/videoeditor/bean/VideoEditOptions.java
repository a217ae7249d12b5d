/*
 * Serializable bundle of what the editor needs: material identity, resource, font and output
 * paths, the input and output video beans, the user input slots and UI flags. setInputBeanList
 * regroups raw input beans so that image or video entries sharing a group collapse into one
 * multi_image or multi_video slot. The path helpers join a directory and a file name so that
 * exactly one slash sits between them. The watermark click listener is transient, so serialization
 * drops it.
 */
package com.yy.bi.videoeditor.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.InputMultiBean;
import com.yy.bi.videoeditor.pojo.VideoInputBean;
import com.yy.bi.videoeditor.pojo.VideoOutputBean;
import com.yy.bi.videoeditor.services.IVeServicesFactory2;

import io.reactivex.annotations.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.athena.util.RuntimeInfo;

/**
 * VideoEditLauncher.createEditFragment 的配置类型
 */
@SuppressWarnings({"serial", "unused"})
public class VideoEditOptions implements Serializable {

    // 素材id
    public String materialId = "";

    // 素材标题
    public String materialName = "";

    // 外部可以配置的素材地址
    public String materialUrl;

    // 素材目录
    public String inputResourcePath;

    // 字体目录
    public String fontResourcePath;

    // 输出文件路径，为本地视频地址
    public String outputVideoPath;

    // 视频输出配置
    public VideoOutputBean videoOutputBean;

    // When filled through setInputBeanList, grouped image and video entries appear here as merged
    // multi slots, and a null argument becomes an empty list.
    public List<InputBean> inputBeanList;

    // 预设输入数据
    public PresetInputData presetInputData;

    public VideoInputBean videoInputBean;

    // 首页封面地址（外部传入）
    public String coverUrl;

    // 水印点击事件回调监听器
    public transient View.OnClickListener watermarkBtnListener;

    // 是否自动播放
    public Boolean isAutoPlay = false;
    // 是否禁用控制按钮
    public Boolean disableControlButtons = false;
    // 是否显示水印按钮布局
    public boolean isShowWaterMaterBtn = false;
    public boolean isTestMaterial = false;
    public Class<? extends IVeServicesFactory2> serverFactoryClass; //上层业务方创建服务的工厂类

    public String getFontPath(String name) {
        // Fonts are looked up as name plus .ttf under fontResourcePath, e.g. name "bold" gives
        // fontResourcePath/bold.ttf; the result is null when fontResourcePath is null.
        return getResAbsolutePath(fontResourcePath, name + ".ttf");
    }

    @Nullable
    public String getResAbsolutePath(String fileName) {
        return getResAbsolutePath(inputResourcePath, fileName);
    }

    public void setInputBeanList(List<InputBean> inputBeans) {
        // A null argument sets an empty list, never null.
        List<InputBean> multipleInputBean = new ArrayList<>();
        if (inputBeans == null) {
            inputBeanList = multipleInputBean;
            return;
        }

        for (InputBean bean : inputBeans) {
            // Only image or video entries with a non-empty group are merged; every other entry is
            // kept unchanged, in its original order among the slots.
            if (("image".equals(bean.type) || "video".equals(bean.type)) && !TextUtils.isEmpty(bean.group)) {
                boolean matches = false;
                // Linear search over the slots built so far: the first entry of a group creates
                // its slot, and later entries append their path data to it.
                for (InputBean input : multipleInputBean) {
                    if (!TextUtils.isEmpty(input.group) && input.group.equals(bean.group)) {
                        matches = true;
                        InputMultiBean multiData = new InputMultiBean(bean.path, bean.width, bean.height, bean.autoScaleFit, bean.autoScaleType, bean.needFace, bean.mask, bean.maxLength, bean.aspectRatioType);
                        input.multiPath.add(multiData);
                        // minPathCount is set only when a later entry joins a slot; the creating
                        // step below leaves it at its default.
                        input.minPathCount = input.multiPath.size();
                    }
                }
                if (!matches) {
                    InputBean input = new InputBean();
                    // Titles and tips come from the app-wide context held by RuntimeInfo, not from
                    // a caller.
                    Context context = RuntimeInfo.sAppContext;
                    input.type = bean.type.equals("image") ? "multi_image" : "multi_video";
                    input.title = bean.type.equals("image") ? context.getString(R.string.video_editor_select_multi_photo_tips) : context.getString(R.string.video_editor_select_multi_video_tips);
                    input.tips = context.getString(R.string.video_editor_please_replace_photos);
                    // Generated id: input count plus the slots built so far plus one, e.g. 5
                    // inputs with 2 slots already built gives id "8".
                    input.id = String.valueOf(inputBeans.size() + multipleInputBean.size() + 1);
                    input.group = bean.group;
                    input.multiPath = new ArrayList<>();
                    InputMultiBean multiData = new InputMultiBean(bean.path, bean.width, bean.height, bean.autoScaleFit, bean.autoScaleType, bean.needFace, bean.mask, bean.maxLength, bean.aspectRatioType);
                    input.multiPath.add(multiData);
                    multipleInputBean.add(input);
                }
            } else {
                multipleInputBean.add(bean);
            }
        }

        for (InputBean bean : multipleInputBean) {
            if (bean.getMultiPath().size() > 0) {
                try {
                    // A title holding a format specifier such as %d is filled with the slot's path
                    // count, e.g. 3 for three merged entries; a title with no specifier comes back
                    // unchanged, and any formatting exception is swallowed, leaving the raw title.
                    bean.title = String.format(bean.title, bean.getMultiPath().size());
                } catch (Exception e) {
                }
            }
        }
        this.inputBeanList = multipleInputBean;
    }

    @NotNull
    @Override
    public String toString() {
        return "VideoEditOptions{" +
                "materialId=" + materialId +
                ", materialName='" + materialName +
                ", materialUrl=" + materialUrl +
                ", inputResourcePath='" + inputResourcePath +
                ", fontResourcePath='" + fontResourcePath +
                ", outputVideoPath=" + outputVideoPath +
                ", isAutoPlay=" + isAutoPlay +
                '}';
    }

    @Nullable
    public static String getResAbsolutePath(String filePath, String fileName) {
        // Null in either part gives null.
        if (filePath == null || fileName == null) {
            return null;
        }

        // Both sides have a slash, so one is dropped: "/res/" and "/a.png" give "/res/a.png"; with
        // neither, one is added: "/res" and "a.png" give "/res/a.png"; with exactly one, they are
        // simply joined.
        if (filePath.endsWith("/") && fileName.startsWith("/")) {
            return filePath.substring(0, filePath.lastIndexOf("/")) + fileName;
        } else if (!filePath.endsWith("/") && !fileName.startsWith("/")) {
            return filePath + "/" + fileName;
        }
        return filePath + fileName;
    }
}
