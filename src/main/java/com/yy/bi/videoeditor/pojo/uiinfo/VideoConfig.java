/*
 * Holds a template's video list, transitions, clip rectangles and output size, and turns them into
 * JSON. getCompositorJson builds a compact JSON string by hand. It first reshapes transitions to
 * one per gap between videos, which changes the stored list. getJson serializes the whole object
 * through Gson. The constructor and clear keep the three lists non-null, so both methods can
 * iterate them without checks.
 */
package com.yy.bi.videoeditor.pojo.uiinfo;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 视频效果配置
 */
@Keep
public class VideoConfig implements Serializable {

    // mp4 视频文件列表,包含路径
    public List<VideoEffectConfig> videos;
    // 视频数量
    public int count;
    // 各个文件之间的转场效果
    public List<GLTransition> transitions;
    // 位置坐标
    public List<GLRect> cliprects;
    //输出视频宽度,默认为0
    public int outWidth = 0;
    //输出视频高度,默认为0
    public int outHeight = 0;
    //合并视频信息
    public MergedVideo mergedVideo;

    /**
     * Gson calls this constructor, so the lists are empty rather than null when the JSON omits
     * them.
     */
    public VideoConfig() {
        videos = new ArrayList<>();
        transitions = new ArrayList<>();
        cliprects = new ArrayList<>();
    }

    /**
     * mergedVideo is left as it is.
     */
    public void clear() {
        videos.clear();
        count = 0;
        transitions.clear();
        cliprects.clear();
        outWidth = 0;
        outHeight = 0;
    }

    public String getCompositorJson(String baseUrl) {
        //组装视频列表
        List<String> files = new ArrayList<>();
        for (VideoEffectConfig video : videos) {
            // The base is joined with no separator, so it must end with one: "/t/" and "a.mp4"
            // give "/t/a.mp4".
            files.add(baseUrl + video.filePath);
        }

        //转场数量视频数量-1
        int vsize = videos.size();
        int tsize = transitions.size();
        // For example, 3 videos with 5 transitions keep the first 2, and with 1 transition one
        // empty entry is added. With no videos the list is left untouched. The field keeps the
        // trimmed subList view afterwards.
        if (tsize > (vsize - 1) && vsize > 0) {
            //去掉转场尾部动画
            transitions = transitions.subList(0, (vsize - 1));
        } else if (transitions.size() < (vsize - 1)) {
            for (int i = transitions.size(); i < vsize - 1; i++) {
                transitions.add(GLTransition.empty());
            }
        }

        //组装转场json
        String trjson = "[";
        // Set only when some transition has a positive duration and a name; otherwise the
        // transitions key is left out entirely.
        boolean hasTransitions = false;
        for (GLTransition transition : transitions) {
            if (transition.duration > 0 && !TextUtils.isEmpty(transition.name)) {
                String name = transition.name;
                if (!TextUtils.isEmpty(name)) {
                    int index = name.indexOf("/") + 1;
                    if(index < 0){
                        index = 0;
                    }
                    // The name runs from after the first '/' to the next '.', or to the end;
                    // "trans/fade.glsl" becomes "fade".
                    int end = name.indexOf(".", index);
                    name = name.substring(index, end < 0 ? name.length() : end);
                }
                trjson += "{\"name\":\"" + name + "\",\"duration\":" + transition.duration + "}";
                hasTransitions = true;
            } else {
                // Unusable entries still take a slot, written as an empty name with duration 0.
                trjson += "{\"name\":\"\",\"duration\":" + 0 + "}";
            }
            trjson += ",";
        }
        // Every written entry leaves a trailing comma to cut. With no entries the text is just "["
        // and nothing is removed.
        if (trjson.length() > 3) {
            trjson = trjson.substring(0, trjson.length() - 1);
        }
        trjson += "]";

        String outsizejson = "";
        // Both sizes must be positive, so the 0 defaults leave out the output size keys.
        if (outWidth > 0 && outHeight > 0) {
            outsizejson = "\"outWidth\":" + outWidth + ",\"outHeight\":" + outHeight + ",";
        }

        // count is written as stored, not taken from the video list. For example, base "/t/",
        // videos a.mp4 and b.mp4, count 2 and one transition trans/fade.glsl of 500 give
        // {"videos":["/t/a.mp4","/t/b.mp4"],"count":2,"transitions":[{"name":"fade","duration":500}],"cliprects":[]}.
        return "{\"videos\":" + new Gson().toJson(files) + ",\"count\":" + count + ","
                + outsizejson
                + ((hasTransitions) ? "\"transitions\":" + trjson + "," : "")
                + "\"cliprects\":" + new Gson().toJson(cliprects) + "}";
    }

    public String getJson() {
        String regionString;
        try {
            regionString = new Gson().toJson(this);
        } catch (Exception e) {
            // On a serialization error, falls back to the JSON of a fresh default config with
            // empty lists and zero sizes.
            regionString = new Gson().toJson(new VideoConfig());
        }
        return regionString;
    }

    /**
     * 转场信息
     */
    @Keep
    public static class GLTransition implements Serializable {

        /**
         * A zero-duration, unnamed transition, which getCompositorJson writes as an empty
         * placeholder entry.
         */
        public static GLTransition empty() {
            return new GLTransition("", "", 0);
        }

        public GLTransition() {
        }

        public GLTransition(String name, String path, long duration) {
            this.path = path;
            this.name = name;
            this.duration = duration;
        }

        public String name = "";
        public String path = "";
        /**
         * Private, yet Gson still reads and writes it, and VideoConfig reads it directly as the
         * enclosing class.
         */
        private long duration = 0;

    }

    /**
     * 位置、坐标
     */
    @Keep
    public static class GLRect implements Serializable {
        public GLRect() {
        }

        /**
         * Arguments come in left, top, right, bottom order, unlike the field and toString order of
         * left, right, top, bottom.
         */
        public GLRect(double l, double t, double r, double b) {
            this.left = l;
            this.top = t;
            this.right = r;
            this.bottom = b;
        }

        public double left, right, top, bottom;

        @NotNull
        @Override
        public String toString() {
            return "Rect{" +
                    "left=" + left +
                    ", right=" + right +
                    ", top=" + top +
                    ", bottom=" + bottom +
                    '}';
        }
    }
}
