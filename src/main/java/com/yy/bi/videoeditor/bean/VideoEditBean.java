package com.yy.bi.videoeditor.bean;

import com.yy.bi.videoeditor.pojo.uiinfo.FaceMeshConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.MultiMappingModel;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoEffectConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The edit state of one template: source video, music and volumes, and what uiinfo.conf asks of
 * the effect (face detection, rhythm, modeling, effect mapping, video list).
 */
@SuppressWarnings({"serial", "unused"})
public class VideoEditBean implements Serializable {

    public enum VideoType {
        NO_FOUND,
        TRANSITION_VIDEO,
        MERGED_VIDEO,
        VIDEO_LIST
    }

    /**
     * How the template plays its videos.
     */
    public static class VideoPlayInfo implements Serializable {
        public VideoType type = VideoType.NO_FOUND;
        public List<VideoEffectConfig> videoList = new ArrayList<>();
        public VideoConfig mergedVideo;

        public void clear() {
            type = VideoType.NO_FOUND;
            videoList.clear();
            mergedVideo = null;
        }
    }

    public String srcVideoPath;
    // ms
    public long videoDuration;

    public String bgMusicPath;
    // 0..1
    public float bgMusicVolRate = 1.0f;
    public float bgVideoVolRate = 1.0f;
    // ids of the sound-effect tracks added to the player
    public List<Integer> magicAudioIds = new ArrayList<>();

    public boolean needFrequency;
    public boolean needModeling;
    public String faceDetectFile;
    public List<String> faceDetectFiles = new ArrayList<>();
    public FaceMeshConfig facemeshConfig;
    public boolean useEffectMapping;
    public List<MultiMappingModel> multiMapping = new ArrayList<>();
    public List<String> randomFilterParams = new ArrayList<>();
    public VideoConfig videoConfig = new VideoConfig();
    public VideoPlayInfo videoPlayInfo = new VideoPlayInfo();
}
