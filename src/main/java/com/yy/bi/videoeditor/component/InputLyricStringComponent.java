package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.lrc.LyricInfo2;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.GsonUtils;
import com.yy.bi.videoeditor.utils.FileUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Lyric input: the template's lyric file (a JSON list of timed lines at inputBean.path) is shown
 * one line per row, and the user rewrites the lines while their times stay. The edited text is
 * stored in selectData and handed to the chain when the field loses focus.
 */
public class InputLyricStringComponent extends BaseInputComponent<String> {

    private View rootView;
    private TextView titleView;
    private EditText valueView;
    private List<LyricInfo2> templateLines = new ArrayList<>();
    private String handledText;

    public InputLyricStringComponent(@NonNull Context context, @NonNull ViewGroup root, int index) {
        super(context, root, index);
    }

    @Override
    void createView(@NonNull Context context, @NonNull ViewGroup root) {
        rootView = LayoutInflater.from(context).inflate(R.layout.video_editor_input_string, root, false);
        titleView = rootView.findViewById(R.id.title_tv);
        valueView = rootView.findViewById(R.id.value_et);
        valueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    @Override
    void bindListeners(@NonNull Context context) {
        valueView.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String text = getInputText();
                if (text != null && !text.equals(handledText)) {
                    handledText = text;
                    setSelectData(text);
                    stopHandle();
                }
            }
        });
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    void bindData(@NonNull InputBean inputBean) {
        titleView.setText(inputBean.title);
        valueView.setHint(inputBean.tips);
        String json = FileUtils2.readAsString(VideoEditOptions.getResAbsolutePath(getInputResourcePath(), inputBean.path));
        List<LyricInfo2> lines = null;
        try {
            lines = TextUtils.isEmpty(json) ? null
                    : GsonUtils.fromJson(json, new TypeToken<List<LyricInfo2>>() {}.getType());
        } catch (Exception e) {
            // not a lyric list: the user starts from an empty field
            VeServices.getInstance().getReportSrv().logException(e);
        }
        templateLines = lines == null ? new ArrayList<>() : lines;
        if (inputBean.selectData instanceof String) {
            handledText = (String) inputBean.selectData;
            valueView.setText(handledText);
        } else {
            StringBuilder sb = new StringBuilder();
            for (LyricInfo2 line : templateLines) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line.text.replace("\n", " "));
            }
            valueView.setText(sb);
        }
    }

    /**
     * The text the user typed, or null while it still equals the template's lyric.
     */
    public String getInputText() {
        String text = valueView.getText().toString();
        if (text.trim().length() == 0) {
            return null;
        }
        return handledText == null && isTemplateText(text) ? null : text;
    }

    /**
     * The template's lines with the typed rows as their texts; rows beyond the template's lines
     * have no time and are dropped, lines without a row become empty.
     */
    public List<LyricInfo2> getLyricInfo() {
        String[] rows = valueView.getText().toString().split("\n");
        List<LyricInfo2> result = new ArrayList<>();
        for (int i = 0; i < templateLines.size(); i++) {
            LyricInfo2 line = new LyricInfo2();
            line.start = templateLines.get(i).start;
            line.finish = templateLines.get(i).finish;
            line.text = i < rows.length ? rows[i] : "";
            result.add(line);
        }
        return result;
    }

    private boolean isTemplateText(String text) {
        String[] rows = text.split("\n");
        if (rows.length != templateLines.size()) {
            return false;
        }
        for (int i = 0; i < rows.length; i++) {
            if (!rows[i].equals(templateLines.get(i).text.replace("\n", " "))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean validate(boolean showTips) {
        if (valueView.getText().toString().trim().length() == 0 && !getInputBean().ignoreValid) {
            if (showTips) {
                VeServices.getInstance().getToastSrv().showToast(getInputBean().tips);
            }
            return false;
        }
        return true;
    }
}
