/*
 * Shows one text field for an InputBean, with its title, hint, length limit, filters and
 * single-line or multi-line mode, and fills it from a String selectData. createView must run
 * before bindListeners and bindData, which use its views. When editing ends, by the done key or by
 * the field losing focus, commit stores the text with setSelectData and calls stopHandle; it skips
 * empty text and text equal to what was last handled. validate fails on an empty field unless the
 * input is marked ignoreValid.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.services.VeServices;
import com.yy.bi.videoeditor.util.InputFilterHelper;

/**
 * Text input. The entered text is stored as a String in selectData and handed to the handler chain
 * when the user finishes editing (keyboard done or focus leaves the field).
 */
public class InputStringComponent extends BaseInputComponent<String> {

    private View rootView;
    private TextView titleView;
    private EditText valueView;
    // the text the handlers last ran with, so an unchanged text is not handled again
    private String handledText;

    public InputStringComponent(@NonNull Context context, @NonNull ViewGroup root, int index) {
        super(context, root, index);
    }

    @Override
    void createView(@NonNull Context context, @NonNull ViewGroup root) {
        rootView = LayoutInflater.from(context).inflate(R.layout.video_editor_input_string, root, false);
        titleView = rootView.findViewById(R.id.title_tv);
        valueView = rootView.findViewById(R.id.value_et);
    }

    @Override
    void bindListeners(@NonNull Context context) {
        valueView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                commit();
            }
            // Returning false leaves the key's default action, such as closing the keyboard, to
            // the field.
            return false;
        });
        valueView.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                commit();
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
        // Only a positive maxLength limits the text; 0 or less leaves it unlimited.
        if (inputBean.maxLength > 0) {
            valueView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputBean.maxLength)});
        }
        InputFilterHelper.applyInputFilter(valueView, inputBean);
        // Only the value 1 means multi-line; any other value makes the field single-line.
        if (inputBean.multiline == 1) {
            valueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            valueView.setSingleLine(true);
        }
        if (inputBean.selectData instanceof String) {
            valueView.setText((String) inputBean.selectData);
            // Taking the stored text as handled means that leaving the field unchanged does not
            // run the handlers again.
            handledText = (String) inputBean.selectData;
        }
    }

    /**
     * A preset text fills the field as if the user had typed it.
     */
    public void setPresetData(String data) {
        // A null or empty preset is ignored. handledText is not set, so a later commit of the same
        // text still runs the handlers.
        if (!TextUtils.isEmpty(data)) {
            valueView.setText(data);
            setSelectData(data);
        }
    }

    /**
     * The entered text, or null when the field is empty.
     */
    public String getValue() {
        String text = valueView.getText().toString();
        return text.length() == 0 ? null : text;
    }

    private void commit() {
        String value = getValue();
        // Empty text is never committed, so clearing the field keeps the earlier selectData.
        if (value == null || value.equals(handledText)) {
            return;
        }
        handledText = value;
        setSelectData(value);
        stopHandle();
    }

    @Override
    public boolean validate(boolean showTips) {
        // Reads the field, not selectData, so text that was typed but not yet committed passes.
        if (getValue() == null && !getInputBean().ignoreValid) {
            if (showTips) {
                VeServices.getInstance().getToastSrv().showToast(getInputBean().tips);
            }
            return false;
        }
        return true;
    }
}
