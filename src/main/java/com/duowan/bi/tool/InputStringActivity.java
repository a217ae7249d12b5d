/*
 * Full-screen page for typing one string value for a FormItem; the value goes back to the caller
 * through onActivityResult. start puts the form item and initial text in the Intent. onCreate
 * builds the views, then loadFormItem reads the extras, applies the item's length limit, hint and
 * counter, and starts watching the soft keyboard. Closing the keyboard, tapping outside the field
 * and pressing OK all call returnResult. returnResult sends back the text and the form item id
 * with RESULT_OK, then finishes.
 */
package com.duowan.bi.tool;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.duowan.bi.entity.FormItem;
import com.duowan.bi.R;
import com.dralavo.commonutil.util.ViewUtil;
import com.yy.bi.videoeditor.util.SoftKeyboardStateHelper;

import java.util.Locale;

/**
 * description: 输入字符串内容的页面
 */
public class InputStringActivity extends Activity {

    private SoftKeyboardStateHelper softKeyboardStateHelper;
    private SoftKeyboardStateHelper.SoftKeyboardStateListener keyboardStateListener;
    private String initContent;
    private ViewGroup rootView;
    private EditText valueEt;
    private TextView lengthLimitTv;
    private ImageView okBtn;
    private TextView randomBtn;
    private FormItem editingFormItem;

    /**
     * requestCode comes back to the caller's onActivityResult with the extras "ext_input_content"
     * and "form_item_id".
     */
    public static void start(Activity activity, @NonNull FormItem formItem, String initContent, int requestCode) {
        Intent intent = new Intent(activity, InputStringActivity.class);
        intent.putExtra("ext_form_item", formItem);
        intent.putExtra("ext_input_content", initContent);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 26 the orientation is left unspecified; every other version is locked to
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.ve_input_string_activity);
        // initViews has to run first, because loadFormItem uses the views it finds.
        initViews();
        loadFormItem();
    }

    private void loadFormItem() {
        editingFormItem = (FormItem) getIntent().getSerializableExtra("ext_form_item");
        initContent = getIntent().getStringExtra("ext_input_content");
        // Without a form item, the field stays empty, with no limit and no keyboard listener.
        if (editingFormItem == null) {
            return;
        }
        int limitLength = editingFormItem.length;
        // A positive length caps the text with LengthFilter and shows the counter; zero or a
        // negative value removes every filter and hides the counter.
        if (limitLength > 0) {
            valueEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitLength)});
            lengthLimitTv.setVisibility(View.VISIBLE);
        } else {
            valueEt.setFilters(new InputFilter[0]);
            lengthLimitTv.setVisibility(View.GONE);
        }
        valueEt.setText(initContent);
        valueEt.setHint(editingFormItem.printhit);
        valueEt.setSingleLine(true);
        // The counter reads typed/limit, e.g. "3/10" for initial text "abc" with length 10.
        lengthLimitTv.setText(String.format(Locale.getDefault(), "%d/%d", valueEt.getText().length(), editingFormItem.length));
        softKeyboardStateHelper = new SoftKeyboardStateHelper(rootView);
        keyboardStateListener = new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            }

            @Override
            public void onSoftKeyboardClosed() {
                //回退
                returnResult();
            }
        };
        softKeyboardStateHelper.addListener(keyboardStateListener);
        // Puts the cursor after the last character of the initial text.
        runOnUiThread(() ->
                valueEt.setSelection(valueEt.getText().length())
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper exists only when a form item was loaded, hence the null check.
        if (softKeyboardStateHelper != null) {
            softKeyboardStateHelper.removeListener(keyboardStateListener);
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.root_view);
        TextView titleTv = findViewById(R.id.title_tv);
        valueEt = findViewById(R.id.value_et);
        lengthLimitTv = findViewById(R.id.length_limit_tv);
        okBtn = findViewById(R.id.ok_btn);
        randomBtn = findViewById(R.id.random_btn);

        randomBtn.setVisibility(View.GONE);

        rootView.setOnClickListener(v -> {
            //点击非输入框区域自动回退
            ViewUtil.hideSoftInput(this);
            returnResult();
        });

        valueEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // OK stays disabled while the field is empty; the counter updates only while it is
                // shown.
                okBtn.setEnabled(s.length() > 0);
                if (lengthLimitTv.getVisibility() == View.VISIBLE && editingFormItem != null) {
                    lengthLimitTv.setText(String.format(Locale.getDefault(), "%d/%d", valueEt.getText().length(), editingFormItem.length));
                }
            }
        });

        okBtn.setOnClickListener(v -> {
            ViewUtil.hideSoftInput(InputStringActivity.this);
            returnResult();
        });
    }

    /**
     * Every exit path, keyboard close included, returns RESULT_OK with the current text, even when
     * nothing was edited.
     */
    void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("ext_input_content", valueEt.getText().toString());
        intent.putExtra("form_item_id", editingFormItem.id);
        setResult(RESULT_OK,intent);
        finish();
    }
}
