/*
 * Writes the user's text into a JSON file in the template, then passes control to the next
 * handler. Null text skips all work. Multiline input can first be wrapped at a set length. Without
 * replacement keys, the file is left untouched.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.JsonReplaceUtils;
import com.yy.bi.videoeditor.util.TextWrapUtil;
import com.yy.bi.videoeditor.utils.FileUtils2;

import java.util.List;

import tv.athena.klog.api.KLog;

public class InputStringHandler extends InputComponentHandler<InputStringComponent> {
    private Context appContext;
    private String workDir;

    public InputStringHandler(Context context, String workDir) {
        this.appContext = context.getApplicationContext();
        this.workDir = workDir;
    }

    @Override
    void handleBySelf(@NonNull InputStringComponent component, OnHandleListener listener) {
        InputBean inputBean = component.getInputBean();
        String content = component.getValue();
        String filePath = VideoEditOptions.getResAbsolutePath(workDir, inputBean.path);

        if (content == null) {
            KLog.info("VideoEditorAPI", "InputStringHandler 用户没输入内容");
            handleOrNext(component, listener);
            return;
        }

        // Wrapping applies only to multiline inputs with a positive length, and only when the text
        // is longer. For example, a limit of 10 with 25 characters goes through TextWrapUtil.
        if (inputBean.multiline == 1 && inputBean.autoWrapLength > 0) {
            if (content.length() > inputBean.autoWrapLength) {
                content = TextWrapUtil.INSTANCE.autoWrap(content, inputBean.autoWrapLength);
            }
        }

        List<InputBean.Key> keysList = inputBean.keys;
        if (keysList != null && keysList.size() > 0) {
            final String fileContent = FileUtils2.readAsString(filePath);
            // An unreadable target file stops the chain with an error.
            if (fileContent == null) {
                listener.onError(component, new VideoEditException(String.format(appContext.getString(R.string.video_editor_read_file_error), filePath), "InputStringHandler Can not read file." + filePath));
                return;
            }
            try {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                // The keys are converted to a Gson JsonArray, and the file is parsed into a tree.
                final JsonArray keysJsonArray = parser.parse(gson.toJson(inputBean.keys, List.class)).getAsJsonArray();
                JsonElement fileJsonElement = parser.parse(fileContent);
                // applyReplacements changes fileJsonElement itself, since that same tree is
                // serialized and written back.
                JsonReplaceUtils.applyReplacements(content, fileJsonElement, keysJsonArray);
                FileUtils2.writeString(filePath, gson.toJson(fileJsonElement));
            } catch (Exception e) {
                // Any parse, replace or write failure is logged, reported through the listener,
                // and ends the handling.
                VeServices.getInstance().getReportSrv().logException(e);
                listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_replace_word_fail), e));
                return;
            }
        }
        handleOrNext(component, listener);
    }
}
