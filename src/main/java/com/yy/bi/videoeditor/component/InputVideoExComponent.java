/*
 * Shows one tile that opens the media picker for a single mp4, jpg, jpeg or png file and shows the
 * chosen file in it as a centre-cropped Glide image. The pick comes back through onActivityResult,
 * which keeps the path, stores it with setSelectData and calls stopHandle. A path from selectData
 * or a preset is shown only if the file still exists, and setPresetData also stores it. validate
 * fails while no path is held, unless the input is ignoreValid.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.utils.VeMiscUtils;

import java.io.File;

/**
 * Video input: the user picks one video (or a picture, which the handler turns into a video). The
 * picked file is stored as a path in selectData and handed to the handler chain at once.
 */
public class InputVideoExComponent extends BaseInputComponent<String> {

    /**
     * Pictures are accepted alongside mp4.
     */
    private static final String[] FORMATS = {"mp4", "jpg", "jpeg", "png"};

    private View rootView;
    private TextView titleView;
    private ImageView chooseView;
    private String videoPath;

    public InputVideoExComponent(@NonNull Context context, @NonNull ViewGroup root, int index) {
        super(context, root, index);
    }

    @Override
    void createView(@NonNull Context context, @NonNull ViewGroup root) {
        rootView = LayoutInflater.from(context).inflate(R.layout.video_editor_input_img, root, false);
        titleView = rootView.findViewById(R.id.title_tv);
        chooseView = rootView.findViewById(R.id.choose_tv);
    }

    @Override
    void bindListeners(@NonNull Context context) {
        View.OnClickListener listener = v -> {
            if (!VeMiscUtils.isRapidClick(500)) {
                // The pick returns to onActivityResult under getPickCode(), which tells it apart
                // from other requests.
                getMediaPicker().justSingleMediaPickerForResult(getFragment(), getPickCode(), FORMATS, 1);
            }
        };
        // Tapping anywhere on the row, or on the image, opens the picker.
        rootView.setOnClickListener(listener);
        chooseView.setOnClickListener(listener);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    void bindData(@NonNull InputBean inputBean) {
        titleView.setText(inputBean.title);
        // The file is shown but setSelectData is not called, because the bean already holds the
        // path; a missing file leaves videoPath null, so validate fails.
        if (inputBean.selectData instanceof String && new File((String) inputBean.selectData).exists()) {
            showVideo((String) inputBean.selectData);
        }
    }

    /**
     * A preset file is taken as if the user had picked it.
     */
    public void setPresetData(String data) {
        if (!TextUtils.isEmpty(data) && new File(data).exists()) {
            showVideo(data);
            setSelectData(data);
        }
    }

    /**
     * The picked video or picture, or null before a pick.
     */
    public String getVideoPath() {
        return videoPath;
    }

    private void showVideo(String path) {
        videoPath = path;
        Glide.with(chooseView).load(new File(path)).centerCrop().into(chooseView);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // false tells the caller that the result was not this component's.
        if (requestCode != getPickCode()) {
            return false;
        }
        String path = getMediaPicker().parseMediaResult(requestCode, resultCode, data);
        // A null path from parseMediaResult keeps the earlier choice and runs no handlers, yet
        // true is still returned.
        if (path != null) {
            showVideo(path);
            setSelectData(path);
            stopHandle();
        }
        return true;
    }

    @Override
    public boolean validate(boolean showTips) {
        // Checks videoPath, not selectData, so only a file that was shown or picked counts.
        if (videoPath == null && !getInputBean().ignoreValid) {
            if (showTips) {
                VeServices.getInstance().getToastSrv().showToast(getInputBean().tips);
            }
            return false;
        }
        return true;
    }
}
