/*
 * Lists the audio files in the folder that holds a given effect file: each plain file whose
 * lowercased extension is one of the five in AUDIO, returned as absolute paths.
 */
package com.bi.minivideo.main.camera.edit.audio;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sounds of an effect package: the audio files that lie beside its .ofeffect file.
 */
public class EffectAudioHelper {

    private static final List<String> AUDIO = Arrays.asList(".mp3", ".wav", ".aac", ".m4a", ".ogg");

    public static String[] getAudioPath(String effectPath) {
        List<String> paths = new ArrayList<>();
        File[] files = TextUtils.isEmpty(effectPath) ? null : new File(effectPath).getParentFile().listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                int dot = name.lastIndexOf('.');
                // The extension runs from the last dot, so "Beat.MP3" gives ".mp3" and matches;
                // folders and names without a dot are skipped.
                if (file.isFile() && dot >= 0 && AUDIO.contains(name.substring(dot))) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths.toArray(new String[0]);
    }
}
