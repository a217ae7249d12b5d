/*
 * Applies the dropdown entry the user picked for an effect input by copying that entry's files
 * over the template's own files under resDir, then passes the component down the handler chain.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yy.bi.videoeditor.utils.FileUtils2;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.services.VeServices;

import java.io.File;
import java.io.IOException;

public class InputEffectHandler extends InputComponentHandler<InputEffectComponent> {

    private Context appContext;

    private String resDir;

    public InputEffectHandler(Context context, String resDir) {
        this.appContext = context.getApplicationContext();
        this.resDir = resDir;
    }

    @Override
    void handleBySelf(@NonNull InputEffectComponent component, OnHandleListener listener) {
        InputBean bean = component.getInputBean();
        InputBean.Dropdown dropdown = component.getSelectedDropdown();

        // With no selection nothing is copied, and the method returns without calling the listener
        // or the next handler.
        if (null == dropdown) {
            return;
        }

        // The UI info copy is best-effort. A failure is only printed and does not stop the main
        // resource copy below.
        try {
            //ui资源进行复制
            File srcFile = new File(VideoEditOptions.getResAbsolutePath(resDir, dropdown.uiinfoPath));
            final File tarFile = new File(VideoEditOptions.getResAbsolutePath(resDir, bean.uiinfoPath));
            FileUtils2.prepareFile(tarFile);
            FileUtils2.copyFile(srcFile, tarFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            //从下拉菜单中选出
            File srcFile = new File(VideoEditOptions.getResAbsolutePath(resDir, dropdown.path));

            File targetFile = new File(VideoEditOptions.getResAbsolutePath(resDir, bean.path));

            FileUtils2.prepareFile(targetFile);

            FileUtils2.copyFile(srcFile, targetFile);

        } catch (IOException e) {
            // The two catches give different user-facing messages: one for an IOException and one
            // for any other exception.
            VeServices.getInstance().getReportSrv().logException(e);
            listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_video_exception_copy_fail1), e));
        } catch (Exception e) {
            VeServices.getInstance().getReportSrv().logException(e);
            listener.onError(component, new VideoEditException(appContext.getString(R.string.video_editor_video_exception_copy_fail2), e));
        } finally {
            // This runs after success and after onError alike, so the chain, or onSuccess at its
            // end, is still reached once an error has been reported.
            handleOrNext(component, listener);
        }
    }

}
