package com.yy.bi.videoeditor.pojo;

import com.google.gson.annotations.SerializedName;
import com.yy.bi.videoeditor.bean.VideoEditOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a template's input list (the material's input_list): what the user fills in, of
 * which type, and where the result goes under the template directory. Read with Gson, so the
 * field names are the JSON keys.
 */
@SuppressWarnings({"serial", "unused"})
public class InputBean implements Serializable, Cloneable {

    // string, lyric, image, segmentimage, headsegmentimage, catdogsegment, multi_image, effect,
    // video, multi_video, music, open_camera, smart_video, sequence_frame
    public String type;
    public String id;
    public String title;
    // shown when the input is missing
    public String tips;
    // target file, relative to the template directory
    public String path;
    // image and video entries with one group merge into one multi_image or multi_video entry
    public String group;
    public boolean ignoreValid;

    // image size
    public int width;
    public int height;
    public boolean autoScaleFit;
    public String autoScaleType;
    public int aspectRatioType;
    public boolean needFace;
    public String mask;
    public String maskBg;
    // longest video, in ms
    public int maxLength;
    public String photoTipsUrl;
    public int useThirdAvatar;

    // multi_image / multi_video / smart_video
    public List<InputMultiBean> multiPath;
    public int minPathCount;
    public String multiDir;
    public boolean autoTransition;
    public List<ImageEffect> imageEffect;

    // segmentation of an image: replacement files for hair, clothes and sky
    public String hair;
    public String clothes;
    public String sky;
    public boolean needSegmentMask;
    public boolean needCatDogMask;

    // string
    public String stringType;
    public int multiline;
    public int autoWrapLength;
    public List<Key> keys;
    public String fontName;
    public String fontPath;
    public String ttsName;
    public int ttsSpeed;
    public int ttsPit;
    public int ttsVolume;
    public String ttsPath;

    // music: lyric file and rhythm segments, relative to the template directory
    public String lyricPath;
    public String segmentRelativePath;
    public boolean autoSegmenting;

    // effect
    public List<Dropdown> dropdown;
    public String uiinfoPath;

    // image made by the server
    public String serverStyle;
    public String serverPath;
    // task made by the server
    public String serverAiType;
    public ServerInputCfg serverInputCfg;
    public ServerOutputCfg serverOutputCfg;

    // open_camera
    public List<CameraInfo> multiCameraInfo;

    // sequence_frame
    public SequenceFrameCfg sequenceFrameCfg;

    // what the user chose (a file path, a dropdown entry, a recording ...)
    public Serializable selectData;

    public List<InputMultiBean> getMultiPath() {
        if (multiPath == null) {
            multiPath = new ArrayList<>();
        }
        return multiPath;
    }

    // The extension of path, with its dot, e.g. ".png"; ".jpg" when path has none.
    public String pathExtension() {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return ".jpg";
        }
        return path.substring(dot);
    }

    public String getMusicLyric(String resDir) {
        return VideoEditOptions.getResAbsolutePath(resDir, lyricPath);
    }

    public String getMusicSegmentFilePath(String resDir) {
        return VideoEditOptions.getResAbsolutePath(resDir, segmentRelativePath);
    }

    // The camera list is copied camera by camera, so the copy can be changed alone.
    @Override
    public InputBean clone() {
        try {
            InputBean copy = (InputBean) super.clone();
            if (multiCameraInfo != null) {
                copy.multiCameraInfo = new ArrayList<>();
                for (CameraInfo info : multiCameraInfo) {
                    copy.multiCameraInfo.add(info.clone());
                }
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Where the text goes in a JSON file: the dotted key path, the text in the value to replace,
     * and the part of the input to use (start_index to end_index).
     */
    public static class Key implements Serializable {
        public String key;
        @SerializedName("replace_value")
        public String replaceValue;
        @SerializedName("start_index")
        public int startIndex;
        @SerializedName("end_index")
        public int endIndex;
    }

    /**
     * One choice of an effect input: its name, the file copied over path, the uiinfo copied over
     * uiinfoPath and the background video it plays.
     */
    public static class Dropdown implements Serializable {
        public String name;
        public String path;
        public String uiinfoPath;
        public String videoPath;
    }

    /**
     * An effect laid over an image clip of a smart video: the effect, the picture in it that the
     * user's picture replaces, and the background it plays on, relative to the template directory.
     */
    public static class ImageEffect implements Serializable {
        // the picture of the effect that the user's picture replaces
        public String imagePath;
        public String effectPath;
        // key frames of the effect, rewritten to the clip length
        public String locusKeyframe;
        public String backgroundPath;
    }

    /**
     * One shot of an open_camera input.
     */
    public static class CameraInfo implements Serializable, Cloneable {
        // .mp4 or .gif records a video, anything else takes a photo
        public String outputPath;
        public String effectPath;
        public String backgroundMusic;
        // ms
        public float recordDuration;
        public float speed = 1f;
        public int countDown;
        public boolean frontCamera = true;
        public boolean switchCamera;
        public boolean enableShadow;
        public boolean needAlpha;
        public int outputWidth;
        public int outputHeight;

        public boolean isTakeVideo() {
            String p = outputPath == null ? "" : outputPath.toLowerCase();
            return p.endsWith(".mp4") || p.endsWith(".gif");
        }

        @Override
        public CameraInfo clone() {
            try {
                return (CameraInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Parameters sent with a server task (serverAiType).
     */
    public static class ServerInputCfg implements Serializable {
        public List<Param> params;

        public ServerInputCfg copy() {
            ServerInputCfg copy = new ServerInputCfg();
            if (params != null) {
                copy.params = new ArrayList<>();
                for (Param p : params) {
                    copy.params.add(p.copy());
                }
            }
            return copy;
        }

        /**
         * A text parameter carries content, a file parameter a local file that is uploaded to
         * remoteUrl.
         */
        public static class Param implements Serializable {
            public String name;
            public String type;
            public String content;
            public String localPath;
            public String remoteUrl;

            public boolean isTextType() {
                return "text".equalsIgnoreCase(type);
            }

            public boolean isFileType() {
                return "file".equalsIgnoreCase(type);
            }

            Param copy() {
                Param p = new Param();
                p.name = name;
                p.type = type;
                p.content = content;
                p.localPath = localPath;
                p.remoteUrl = remoteUrl;
                return p;
            }
        }
    }

    /**
     * Results of a server task: files downloaded to localPath, texts written into effectPath at
     * keys.
     */
    public static class ServerOutputCfg implements Serializable {
        public List<Param> params;

        public ServerOutputCfg copy() {
            ServerOutputCfg copy = new ServerOutputCfg();
            if (params != null) {
                copy.params = new ArrayList<>();
                for (Param p : params) {
                    copy.params.add(p.copy());
                }
            }
            return copy;
        }

        public static class Param implements Serializable {
            public String name;
            public String type;
            public String content;
            public String localPath;
            public String remoteUrl;
            public String effectPath;
            public List<Key> keys;
            public int multiline;
            public int autoWrapLength;

            public boolean isTextType() {
                return "text".equalsIgnoreCase(type);
            }

            public boolean isFileType() {
                return "file".equalsIgnoreCase(type);
            }

            Param copy() {
                Param p = new Param();
                p.name = name;
                p.type = type;
                p.content = content;
                p.localPath = localPath;
                p.remoteUrl = remoteUrl;
                p.effectPath = effectPath;
                p.keys = keys;
                p.multiline = multiline;
                p.autoWrapLength = autoWrapLength;
                return p;
            }
        }
    }
}
