/*
 * Produces a speech WAV for the user's text through the TTS service, writing it to the template's
 * ttsPath, then moves to the next handler. The step is skipped when there is no text, no ttsPath,
 * or a file named by the hash of the text and voice settings already exists in workDir.
 * Cancellation and errors are forwarded to the handler listener.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.interfaces.TaskExecuteListener;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.HashUtil;

import java.io.File;
import java.util.Locale;

public class InputTtsHandler extends InputComponentHandler<InputStringComponent> {
    private String workDir;

    public InputTtsHandler(Context context, String workDir) {
        context.getApplicationContext();
        this.workDir = workDir;
    }

    private boolean ttsFileExists(InputBean inputBean, String content) {
        String wavFile = buildTtsFileName(inputBean, content);
        final String filePath = VideoEditOptions.getResAbsolutePath(workDir, wavFile);
        File file = new File(filePath);
        return file.exists();
    }

    @Override
    void handleBySelf(@NonNull final InputStringComponent component, final OnHandleListener listener) {
        InputBean inputBean = component.getInputBean();
        final String content = component.getValue();

        if (content == null) {
            Log.w("VideoEditorAPI", "InputTTSHandler 用户没输入内容");
            handleOrNext(component, listener);
            return;
        }

        //若需要tts转换
        if (!needsTts(inputBean, content)) {
            handleOrNext(component, listener);
            return;
        }

        // The service writes its output to this absolute path built from ttsPath.
        final String wavFilePath = VideoEditOptions.getResAbsolutePath(workDir, inputBean.ttsPath);

        VeServices.getInstance().getTTSSrv()
                .getTTS(content, inputBean.ttsName, inputBean.ttsSpeed, inputBean.ttsPit, inputBean.ttsVolume, wavFilePath, new TaskExecuteListener() {
                    @Override
                    public boolean isCanceled() {
                        // Cancellation checks and events are forwarded to the handler's listener
                        // unchanged.
                        return listener.isCanceled();
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onDone() {
                        // The chain continues only once the service reports success.
                        handleOrNext(component, listener);
                    }

                    @Override
                    public void onError(VideoEditException exception) {
                        listener.onError(component, exception);
                    }
                });
    }

    /**
     * Speech is needed only when ttsPath and the text are both non-empty and no matching hashed
     * file exists.
     */
    private boolean needsTts(InputBean inputBean, String content) {
        return !(TextUtils.isEmpty(inputBean.ttsPath)
                || TextUtils.isEmpty(content)
                || ttsFileExists(inputBean, content));
    }

    private String buildTtsFileName(InputBean inputBean, String content) {
        // The hash input combines text, ttsPath, voice name, volume and speed, so changing any of
        // these yields a different file name.
        String ttsTextFeature = String.format(Locale.getDefault(), "content:%s, tts_path:%s,tts_name:%s,tts_volume:%d,tts_speed:%d", content, inputBean.ttsPath, inputBean.ttsName, inputBean.ttsVolume, inputBean.ttsSpeed);
        return HashUtil.hash(ttsTextFeature) + ".wav";
    }
}
