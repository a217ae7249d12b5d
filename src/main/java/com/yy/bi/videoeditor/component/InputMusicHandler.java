/*
 * Copies the component's processed music over the template's music file, rewrites the template's
 * lyric file when music was chosen, and can also write rhythm segments before the component moves
 * on. handleBySelf passes the component straight on through handleOrNext when there is no
 * processed path. Otherwise it first writes the lyric JSON (built from the chosen lyric, or "[]"),
 * then copies the audio. A copy failure is reported through listener.onError and stops the flow
 * there. When autoSegmenting is set, the flow only advances from the analyzer callbacks; otherwise
 * it advances right after the copy.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.yy.app.audioanalyzer.AudioAnalyzer;
import com.yy.bi.videoeditor.utils.FileUtils2;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.OrangeFilterUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.klog.api.KLog;

/**
 * 单独处理音乐文件逻辑
 */
public class InputMusicHandler extends InputComponentHandler<InputMusicComponent> {

    private static final String TAG = "InputMusicHandler";

    /**
     * Application context taken in the constructor; it is used only to look up the localized
     * copy-error messages.
     */
    private Context appContext;

    /**
     * Base directory against which the InputBean's relative music, lyric and segment paths are
     * resolved.
     */
    private String resDir;

    public InputMusicHandler(Context context, String resDir) {
        this.appContext = context.getApplicationContext();
        this.resDir = resDir;
    }

    @Override
    void handleBySelf(@NonNull InputMusicComponent component, OnHandleListener listener) {

        InputBean inputBean = component.getInputBean();

        // Source audio to copy. A null value means there is nothing to copy, so the component is
        // handed on untouched.
        String inputPath = component.getProcessedMusicPath();
        String lyricFilePath = component.getLyricContent();

        if (inputPath == null) {
            handleOrNext(component, listener);
            return;
        }

        KLog.debug(TAG, "inputPath=" + inputPath);

        // Destination is the template's own music resource, which the copy below overwrites.
        File outFile = new File(VideoEditOptions.getResAbsolutePath(resDir, inputBean.path));


        // The template's lyric file is only touched when the user actually selected music;
        // otherwise it is left as shipped.
        if (component.hasMusicSelected()) {
            if (!TextUtils.isEmpty(lyricFilePath)) {
                FileOutputStream lyricOutputStream = null;
                try {
                    MusicBean musicBean = component.getSelectedMusic();

                    File oldLyricFile = new File(inputBean.getMusicLyric(resDir));
                    File lyricFile = new File(lyricFilePath);
                    // Opening this stream creates or empties the template lyric file before
                    // anything is written, so its previous contents are gone in both branches
                    // below.
                    lyricOutputStream = new FileOutputStream(oldLyricFile);
                    if (lyricFile.exists() && oldLyricFile.exists()) {
                        // The selected clip's start time is passed as the lyric offset. For
                        // example, a clip starting at 15000 gives offsetTimeMs 15000; with no
                        // MusicBean the offset stays 0.
                        int offsetTimeMs = 0;
                        if (musicBean != null) {
                            offsetTimeMs = musicBean.clipStartTime;
                        }
                        lyricOutputStream.write(OrangeFilterUtil.buildLyricJson(lyricFile.getPath(), offsetTimeMs, inputBean.autoWrapLength).getBytes());
                    } else {
                        // An empty JSON array is written when the source lyric file is missing, so
                        // the template lyric file is still valid JSON.
                        lyricOutputStream.write("[]".getBytes());
                    }
                    lyricOutputStream.flush();
                    lyricOutputStream.close();
                } catch (IOException e) {
                    KLog.error(TAG, "copy lyric fail", e);
                } finally {
                    FileUtils2.closeQuietly(lyricOutputStream);
                }
            } else {
                //处理没有歌词时，清除模版自身的歌词文件
                File oldLyricFile = new File(inputBean.getMusicLyric(resDir));
                if (oldLyricFile.exists()) {
                    try (FileOutputStream lyricOutputStream = new FileOutputStream(oldLyricFile)) {
                        lyricOutputStream.write("[]".getBytes());
                        lyricOutputStream.flush();
                        lyricOutputStream.close();
                    } catch (IOException e) {
                        KLog.error(TAG, "copy lyric fail", e);
                    }
                }
            }
        }

        // prepare file
        FileUtils2.prepareFile(outFile);
        // Both streams are closed quietly in finally, including on the early returns from the
        // catch blocks.
        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            outputStream = new FileOutputStream(outFile);
            inputStream = new FileInputStream(inputPath);
            com.yy.bi.videoeditor.utils.FileUtils2.copyStream(inputStream, outputStream);
        } catch (FileNotFoundException e) {
            VeServices.getInstance().getReportSrv().logException(e);
            listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_music_error) + "(1)", e));
            return;
        } catch (IOException e) {
            VeServices.getInstance().getReportSrv().logException(e);
            listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_music_error) + "(2)", e));
            return;
        } catch (Exception e) {
            VeServices.getInstance().getReportSrv().logException(e);
            listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_copy_music_error) + "(3)", e));
            return;
        } finally {
            FileUtils2.closeQuietly(outputStream);
            FileUtils2.closeQuietly(inputStream);
        }

        // Segmentation analyses component.getMusicPath(); the chain advances from onSuccess,
        // after the segment file is written, or after a failure is logged.
        if(inputBean.autoSegmenting){
            // Resolved before the asynchronous call so that the callback writes to a fixed path.
            String musicSegFilePath = inputBean.getMusicSegmentFilePath(resDir);
            AudioAnalyzer.Companion.divideAudioByRhythm(component.getMusicPath(), new AudioAnalyzer.DivideRhythmListener() {
                @Override
                public void onError(@NotNull String s) {
                    KLog.error(TAG, "divideAudioByRhythm fail", s);
                    handleOrNext(component, listener);
                }

                @Override
                public void onResult(@NotNull ArrayList<Float> arrayList) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Produces output of the form {"segments":[...]} holding the analyzer's
                        // float values in order.
                        jsonObject.put("segments", new JSONArray(arrayList));
                        writeJsonFile(jsonObject, musicSegFilePath);
                        handleOrNext(component, listener);
                    } catch (JSONException e) {
                        // When JSON building throws, only the stack trace is printed, and this
                        // callback does not reach handleOrNext.
                        e.printStackTrace();
                    }
                }
            });
        }else{
            handleOrNext(component, listener);
        }
    }

    /**
     * Overwrites the file with the JSON text. I/O errors are printed and swallowed, so the caller
     * continues whether or not the write succeeded.
     */
    private void writeJsonFile(JSONObject jsonObject, String musicSegPathFile) {
        File file = new File(musicSegPathFile);
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file))) {
            bufferedWriter.write(jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
