package com.duowan.bi.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts the urls of uploaded pictures into a material's form data.
 */
public class MaterialFormMerger {

    /**
     * For each form field with a picture (paths: field to local path), sets the field in formData
     * to the picture's uploaded url (urls: local path to url).
     */
    public static void merge(HashMap<String, String> urls, HashMap<String, String> paths, HashMap<String, String> formData) {
        for (Map.Entry<String, String> e : paths.entrySet()) {
            String url = urls.get(e.getValue());
            if (url != null) {
                formData.put(e.getKey(), url);
            }
        }
    }
}
