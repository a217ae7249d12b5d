/*
 * Saves a lyric input component's lyric info as JSON into the template resource file named by its
 * input bean, then hands the component to handleOrNext. A null input text skips the write, and a
 * failed write is logged and reported without stopping the chain.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.GsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.athena.klog.api.KLog;

public class InputLyricStringHandler extends InputComponentHandler<InputLyricStringComponent> {

    private String resDir;

    public InputLyricStringHandler(Context context, String resDir) {
        super();
        context.getApplicationContext();
        this.resDir = resDir;
    }

    @Override
    void handleBySelf(@NonNull final InputLyricStringComponent component,
                OnHandleListener listener) {
        final InputBean inputBean = component.getInputBean();
        String text = component.getInputText();
        String path = VideoEditOptions.getResAbsolutePath(resDir, inputBean.path);
        if (text == null) {
            KLog.e("VideoEditorAPI", "InputStringHandler 用户没输入内容");
            handleOrNext(component, listener);
            return;
        }
        String json = GsonUtils.toJson(component.getLyricInfo());
        // Overwrites any existing file at the path; getBytes uses the platform default charset.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            out.write(json.getBytes());
        } catch (IOException e) {
            VeServices.getInstance().getReportSrv().logException(e);
            KLog.error("InputLyricStringHandler", "handleBySelf save json fail", e,
                    new Object[0]);
        }

        // Reached after a successful write or a caught IOException alike.
        handleOrNext(component, listener);
    }
}
