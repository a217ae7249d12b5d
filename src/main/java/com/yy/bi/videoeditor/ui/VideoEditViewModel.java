/*
 * Holds one video edit's state built from a template. Options supply the input list and resolve
 * resource paths. uiinfo.conf is parsed once and cached, and its contents are copied into a
 * long-lived VideoEditBean. prepare copies fonts, then builds the play list, then the extended
 * info. Both builders read the same cached config, so clearing the cache first makes them reread
 * the file. setOptions must come before any method that reads options.
 */
package com.yy.bi.videoeditor.ui;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditBean;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.VideoInputBean;
import com.yy.bi.videoeditor.pojo.uiinfo.MultiMappingModel;
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoEffectConfig;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.EffectUtils;
import com.yy.bi.videoeditor.util.OrangeFilterUtil;
import com.yy.bi.videoeditor.util.Version;
import com.yy.bi.videoeditor.utils.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import tv.athena.klog.api.KLog;

public class VideoEditViewModel extends AndroidViewModel {
    private static final String TAG = "VideoEditFragment";

    private final Application application;
    /**
     * Never replaced; the init methods clear and refill its lists in place.
     */
    private VideoEditBean editBean = new VideoEditBean();
    private VideoEditOptions options;
    /**
     * Cache for getUIInfoConf; null means not read yet, or the last read failed.
     */
    private UIInfoConf uiInfoConf = null;

    public VideoEditViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
    }

    void setOptions(VideoEditOptions options) {
        this.options = options;
    }

    @Nullable
    public UIInfoConf getUIInfoConf() {
        // A cached parse is returned at once. Otherwise null comes back when options are unset,
        // the path is null, the file is missing or not a regular file, or parsing throws. A failed
        // parse is reported and leaves the cache null, so the next call reads the file again.
        if (uiInfoConf != null) {
            return uiInfoConf;
        }
        String uiInfoFilePath = options == null ? null : options.getResAbsolutePath("uiinfo.conf");
        if (uiInfoFilePath == null) {
            KLog.error("VideoEditFragment", "getUIInfoConf failed. uiinfo.conf file path is null!");
            return null;
        }
        File uiInfoFile = new File(uiInfoFilePath);
        if (!uiInfoFile.exists() || !uiInfoFile.isFile()) {
            KLog.error("VideoEditFragment", "getUIInfoConf failed. uiinfo.conf file is not exist or is not File!");
            return null;
        }
        try {
            uiInfoConf = UIInfoConf.fromFile(uiInfoFile);
        } catch (Exception e) {
            VeServices.getInstance().getReportSrv().logException(e);
        }
        return uiInfoConf;
    }

    /**
     * Reads the template for the first time: fonts, video list, then the extended info.
     */
    void prepare() {
        copyFonts();
        initVideoInfo();
        initExtendInfo();
    }

    /**
     * The inputs may have rewritten uiinfo.conf: read it again and derive the edit state anew.
     */
    void refreshEditState() {
        uiInfoConf = null;
        initVideoInfo();
        initExtendInfo();
    }

    /**
     * Forgets the parsed uiinfo.conf, so the effect set-up that follows reads what the inputs last
     * wrote.
     */
    void clearEffects() {
        uiInfoConf = null;
    }

    VideoEditBean getEditBean() {
        return editBean;
    }

    VideoEditOptions getOptions() {
        return options;
    }

    /**
     * 初始化扩展信息
     */
    void initExtendInfo() {

        try {
            UIInfoConf uiInfoConf = getUIInfoConf();
            // Without a config the bean is left as it was.
            if (uiInfoConf == null) {
                KLog.info(TAG, "initExtendInfo failed. uiInfoConf is null!");
                return;
            }
            // The lists are cleared before refilling, so repeated calls do not pile up entries.
            editBean.faceDetectFiles.clear();
            editBean.multiMapping.clear();
            editBean.randomFilterParams.clear();

            editBean.needModeling = uiInfoConf.needModeling;
            // Entries are copied field by field into new objects for the bean. This method only
            // ever sets useEffectMapping to true.
            if (uiInfoConf.useEffectMapping && uiInfoConf.multiMapping != null) {
                editBean.useEffectMapping = true;
                for (MultiMappingModel model : uiInfoConf.multiMapping) {
                    MultiMappingModel mappingModel = new MultiMappingModel();
                    mappingModel.imageCount = model.imageCount;
                    mappingModel.videoCount = model.videoCount;
                    mappingModel.effectPath = model.effectPath;
                    editBean.multiMapping.add(mappingModel);
                }
            }
            editBean.needFrequency = uiInfoConf.needFrequency;
            editBean.faceDetectFile = uiInfoConf.faceDetectFile;
            if (uiInfoConf.faceDetectFiles != null) {
                editBean.faceDetectFiles.addAll(uiInfoConf.faceDetectFiles);
            }
            // The single param is added first, then the list, so both config forms end up in one
            // list.
            if (uiInfoConf.randomFilterParam != null) {
                editBean.randomFilterParams.add(uiInfoConf.randomFilterParam);
            }
            if (uiInfoConf.randomFilterParams != null) {
                editBean.randomFilterParams.addAll(uiInfoConf.randomFilterParams);
            }
            editBean.videoConfig = uiInfoConf.videoConfig;
            // A default VideoConfig lets the code below read videos without a null check on the
            // config.
            if (uiInfoConf.videoConfig == null) {
                editBean.videoConfig = new VideoConfig();
            }
            List<VideoEffectConfig> videos = editBean.videoConfig.videos;
            // Reads videoPlayInfo.type, so initVideoInfo must run first. For a transition video,
            // the first configured file becomes the source path.
            if (videos != null && videos.size() > 0 && editBean.videoPlayInfo.type == VideoEditBean.VideoType.TRANSITION_VIDEO) {
                editBean.srcVideoPath = options.getResAbsolutePath(videos.get(0).filePath);
            }

            editBean.facemeshConfig = uiInfoConf.facemeshConfig;//tracker 面部网格；
        } catch (Exception e) {
            KLog.error("VideoEditFragment", "initExtendInfo Failed!", e);
            VeServices.getInstance().getReportSrv().logException(e);
        }
    }

    void copyFonts() {
        // Only inputs naming both a font path and a font name are copied. A missing source or a
        // failed copy is printed, and the loop moves on to the next input.
        for (InputBean inputBean : options.inputBeanList) {
            if (!TextUtils.isEmpty(inputBean.fontPath) && !TextUtils.isEmpty(inputBean.fontName)) {
                File from = new File(options.getResAbsolutePath(inputBean.fontPath));
                File to = new File(options.getFontPath(inputBean.fontName)); // 将模板中的字体文件复制到素材文件夹中
                if (from.exists()) {
                    try {
                        FileUtils2.copyFile(from, to);
                    } catch (IOException e) {
                        String message = application.getString(R.string.video_editor_copy_font_fail);
                        new VideoEditException(message, e).printStackTrace();
                    }
                } else {
                    String message = application.getString(R.string.video_editor_copy_font_error_no_find);
                    new VideoEditException(message, "copy font file failed:" + from + " is not exist.").printStackTrace();
                }
            }
        }
    }

    /**
     * 初始化视频信息
     */
    void initVideoInfo() {
        KLog.info(TAG, "initVideoInfo Options:" + options.toString());
        try {
            UIInfoConf uiInfoConf = getUIInfoConf();
            // The throw lands in this method's own catch, so a missing config is only logged and
            // reported. The play info is left uncleared.
            if (uiInfoConf == null) {
                KLog.error(TAG, "initVideoInfo failed. uiInfoConf is null");
                throw new Exception("initVideoInfo failed. uiInfoConf is null");
            }

            editBean.videoPlayInfo.clear();
            editBean.videoPlayInfo.videoList.clear();
            editBean.videoPlayInfo.type = EffectUtils.getVideoType(uiInfoConf.videoConfig);
            // Only a merged video takes its config from mergedVideo; other types leave the field
            // cleared.
            if (editBean.videoPlayInfo.type == VideoEditBean.VideoType.MERGED_VIDEO) {//合拍
                editBean.videoPlayInfo.mergedVideo = uiInfoConf.videoConfig.mergedVideo.videoConfig;
            }
            List<VideoEffectConfig> videos = EffectUtils.copyVideos(uiInfoConf.videoConfig);
            if (videos != null && videos.size() > 0) {
                // Each entry's path is made absolute. Entries that then equal the main input
                // video's path (ignoring case) or are null are removed. The rest are appended, so
                // three entries with one pointing at the input video leave two.
                String videoInputPath = options.getResAbsolutePath(options.videoInputBean.videoPath);
                Iterator<VideoEffectConfig> iterator = videos.iterator();
                while (iterator.hasNext()) {
                    VideoEffectConfig videoEffectConfig = iterator.next();
                    videoEffectConfig.videoPath = options.getResAbsolutePath(videoEffectConfig.videoPath);
                    //去除存在问题的视频播放路径
                    if (videoEffectConfig.videoPath != null && videoEffectConfig.videoPath.equalsIgnoreCase(videoInputPath)) {
                        iterator.remove();
                    }
                    if (videoEffectConfig.videoPath == null) {
                        iterator.remove();
                    }
                }
                if (videos.size() > 0) {
                    editBean.videoPlayInfo.videoList.addAll(videos);
                }
            }
        } catch (Exception e) {
            KLog.error("VideoEditFragment", "initVideoInfo Failed!", e);
            VeServices.getInstance().getReportSrv().logException(e);
        }
    }

    /**
     * 初始化音乐信息
     */
    void initMusicInfo() {
        // The path is reset first, so it stays null unless the configured file exists.
        editBean.bgMusicPath = null;
        VideoInputBean.VideoMusicBean music = options.videoInputBean.videoMusic;
        if (music != null) {
            VideoInputBean.BgMusicBean bgMusic = music.bgMusic;
            if (bgMusic != null) {
                // Clamped to 0..100 and scaled: 150 gives 1.0 and 40 gives 0.4. Without a music
                // section, both rates keep their old values.
                int vol = Math.max(0, Math.min(bgMusic.vol, 100));
                editBean.bgMusicVolRate = vol / 100.0f;

                if (!TextUtils.isEmpty(music.bgMusic.path)) {
                    String musicPath = options.getResAbsolutePath(music.bgMusic.path);
                    if (new File(musicPath).exists()) {
                        editBean.bgMusicPath = musicPath;
                    }
                }
            }
            VideoInputBean.OriginalMusicBean originalMusic = music.originalMusic;
            if (originalMusic != null) {
                int vol = Math.max(0, Math.min(originalMusic.vol, 100));
                editBean.bgVideoVolRate = vol / 100.0f;
            }
        }
    }

    boolean isVersionSupported() {
        // True when the installed filter version is the same as or newer than the one read from
        // the template's effect file.
        String effectsPath = options.getResAbsolutePath(options.videoInputBean.videoEffect);
        String version = EffectUtils.getEffectVersion(effectsPath);
        Version ver = new Version(version);
        Version currentOFVer = new Version(OrangeFilterUtil.getFilterVersion(application));
        return currentOFVer.compareTo(ver) >= 0;
    }

    boolean hasVideoInput(String fileName) {
        // Only the file name is compared: a video input matches when that name occurs in its path
        // after the first character.
        fileName = new File(fileName).getName();
        for (InputBean input : options.inputBeanList) {
            if (input.type.equals("video")) {
                if (input.path.indexOf(fileName) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    float getBgMusicVolume(String musicPath) {
        // A match on the file name, as in hasVideoInput, returns vol / 100, so 80 gives 0.8;
        // otherwise 1.0. Needs videoMusic and a bgMusic with a path.
        String musicFileName = new File(musicPath).getName();
        VideoInputBean.BgMusicBean bgMusic = options.videoInputBean.videoMusic.bgMusic;
        if (bgMusic.path.indexOf(musicFileName) > 0) {
            return bgMusic.vol / 100f;
        } else {
            return 1.0f;
        }
    }

    String getResAbsolutePath(String path) {
        return options.getResAbsolutePath(path);
    }
}
