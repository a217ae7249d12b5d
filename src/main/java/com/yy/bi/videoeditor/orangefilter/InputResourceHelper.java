package com.yy.bi.videoeditor.orangefilter;

import com.yy.bi.videoeditor.bean.VideoEditOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the input-resources parameter of an effect: the files the user's inputs were written to
 * and the face-detection files, as absolute paths under the template directory.
 */
public class InputResourceHelper {

    public String buildInputResources(String resourcePath, List<String> inputPaths, List<String> faceDetectFiles) {
        JSONObject json = new JSONObject();
        try {
            json.put("inputs", toAbsolute(resourcePath, inputPaths));
            json.put("faceDetectFiles", toAbsolute(resourcePath, faceDetectFiles));
        } catch (JSONException e) {
            // the keys are fixed strings; put only fails on a null key
        }
        return json.toString();
    }

    private JSONArray toAbsolute(String resourcePath, List<String> paths) {
        JSONArray array = new JSONArray();
        if (paths != null) {
            for (String path : paths) {
                String abs = VideoEditOptions.getResAbsolutePath(resourcePath, path);
                if (abs != null) {
                    array.put(abs);
                }
            }
        }
        return array;
    }
}
