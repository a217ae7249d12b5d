/*
 * A comment composer built from a text field, a cover view laid over it and a picture picker
 * panel; it passes the trimmed text to a listener when the user posts. Tapping the cover opens the
 * keyboard and hides the picker. The add-picture handle toggles the picker and shows the cover.
 * Text changes and picture-count changes both call updatePostButton, which enables posting only
 * while postEnabled is true and there is text or a picture. Posting checks for content, then a
 * UTF-8 byte limit, then login before the listener is called. The host context must be an
 * Activity.
 */
package com.duowan.bi.common.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.square.view.CommentAddPictureView;
import com.duowan.bi.utils.DialogUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.ToastUtil;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CommentInputEditLayout extends LinearLayout implements View.OnClickListener {

    private View addPicHandle;
    private View postButton;
    private View inputCover;
    private EditText inputEditText;
    private CommentAddPictureView addPictureView;
    private TextView addedPicNumView;
    private View deleteButton;
    /**
     * Receives the trimmed text on post and its return value is ignored; when it is null, a valid
     * post by a logged-in user does nothing.
     */
    private Method.Func1<String, Void> commentPostListener;
    /**
     * Compared with the UTF-8 byte count of the trimmed input, not with its character count.
     */
    private int maxLength = 450;
    /**
     * Cleared only by disableInput. While false, updatePostButton keeps posting disabled and
     * handleBack skips the discard prompt.
     */
    private boolean postEnabled = true;
    public CommentInputEditLayout(Context context) {
        this(context, null);
    }

    public CommentInputEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.comment_input_edit_layout, this);

        addPicHandle = findViewById(R.id.add_pic_handle);
        postButton = findViewById(R.id.btn_post_comment);
        inputCover = findViewById(R.id.comment_input_et_cover);
        inputEditText = (EditText) findViewById(R.id.comment_input_et);
        addedPicNumView = (TextView) findViewById(R.id.added_pic_num_tv);
        // 初始化图片输入窗口
        addPictureView = (CommentAddPictureView) findViewById(R.id.comment_add_pic_view);
        deleteButton = findViewById(R.id.delete_comment_text_iv);

        // The context is cast to Activity here, so inflating this view with any other context
        // throws ClassCastException.
        addPictureView.init((Activity) getContext(), addedPicNumView);

        addPicHandle.setOnClickListener(this);
        inputCover.setOnClickListener(this);
        postButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        inputEditText.addTextChangedListener(new InputTextWatcher());
        // Adding or removing a picture re-evaluates the button, which lets a comment with only
        // pictures be posted.
        addPictureView.setOnPicNumChangeListener(new Method.Func1<Integer, Void>() {
            @Override
            public Void invoke(Integer picNum) {
                updatePostButton();
                return null;
            }
        });
    }

    /**
     * Sets two separate limits: picCount becomes the picker's maximum count, and limit replaces
     * the byte limit used when posting.
     */
    public void setPictureLimit(int picCount, int limit) {
        addPictureView.setMaxCount(picCount);
        maxLength = limit;
    }

    public void hideInputCover() {
        inputCover.setVisibility(View.GONE);
        inputEditText.requestFocus();
    }

    public void hideAddPicture() {
        addPictureView.setVisibility(View.GONE);
    }

    /**
     * 处理Back键动作，返回true表示已处理
     */
    public boolean handleBack() {
        // An open picker is closed first and consumes the back press. Only when it is already
        // hidden is the discard dialog shown, and only if posting is enabled and there is text or
        // a picture.
        if (addPictureView.getVisibility() == View.VISIBLE) {
            addPictureView.setVisibility(View.GONE);
            return true;
        } else if (postEnabled && (!TextUtils.isEmpty(inputEditText.getText().toString()) || addPictureView.hasPictures())) {
            DialogUtil.showConfirmDialog((Activity) getContext(), null, "确认放弃评论内容？", "不发了", "继续编辑");
            return true;
        }
        return false;
    }
    public boolean confirmDiscard() {
        // Uses the same content test as handleBack but ignores postEnabled and the picker's
        // visibility.
        if (!TextUtils.isEmpty(inputEditText.getText().toString()) || addPictureView.hasPictures()) {
            DialogUtil.showConfirmDialog((Activity) getContext(), null, "确认放弃评论内容？", "不发了", "继续编辑");
            return true;
        }
        return false;
    }

    public void clearPictures() {
        addPictureView.clearPictures();
    }

    public long getAddPicBtnClickTime() {
        return addPictureView.addPicBtnClickTime;
    }

    public String getCurrInput() {
        // Trimmed, unlike the untrimmed text that updatePostButton tests.
        return inputEditText.getText().toString().trim();
    }

    public ArrayList<String> getPictures() {
        return addPictureView.getPictures();
    }

    public void clearInput() {
        inputEditText.setText("");
        // Resets the picker as well as the text, unlike setCurrInput("").
        addPictureView.clear();
    }

    public void updatePostButton() {
        // The text is tested untrimmed, so whitespace alone enables the button; the post branch
        // then trims it and may reject it.
        if (!postEnabled || (TextUtils.isEmpty(inputEditText.getText().toString()) && !addPictureView.hasPictures())) {
            postButton.setEnabled(false);
        } else {
            postButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addPicHandle) {
            // The keyboard is hidden whether the picker is being opened or closed.
            ViewUtil.hideSoftInput(getContext(), inputEditText);
            if (addPictureView.getVisibility() == View.VISIBLE) {
                addPictureView.setVisibility(View.GONE);
                inputCover.setVisibility(View.GONE);
            } else {
                addPictureView.setVisibility(View.VISIBLE);
                inputCover.setVisibility(View.VISIBLE);
                // 将焦点移走
                inputEditText.clearFocus();
                // Focus moves to the cover so the text field does not keep focus while the picker
                // is open.
                inputCover.requestFocus();
            }
        } else if (v == postButton) {
            String currInput = inputEditText.getText().toString().trim();
            // Rejected only when there is neither text nor a picture; with pictures, an empty
            // string is passed to the listener.
            if ((TextUtils.isEmpty(currInput) || currInput.trim().equals("")) && !addPictureView.hasPictures()) {
                ToastUtil.showToast("请输入点东西吧~");
            }else{
                //限制输入的字数
                byte[] bytes;
                try {
                    bytes = currInput.getBytes("UTF-8");
                    // maxLength counts UTF-8 bytes, not characters, and the limit is inclusive. A
                    // common CJK character takes 3 bytes, so with 450, 150 such characters (450
                    // bytes) pass and 151 (453 bytes) are refused.
                    if (bytes != null && bytes.length <= maxLength) {
                        // Login is checked only after the content and length checks pass; a
                        // logged-out user is sent to log in and the listener is not called.
                        if (!UserModel.isLogined()) {
                            ImageViewerLauncher.toLogin(getContext());
                        } else if (commentPostListener != null) {
                            commentPostListener.invoke(currInput);
                        }
                    } else {
                        ToastUtil.showToast("最多只能输入150个中文字哦！");
                    }
                } catch (UnsupportedEncodingException e) {
                    // Java platforms must support UTF-8, so this branch is not reached in
                    // practice.
                    e.printStackTrace();
                }
            }
        } else if (v == inputCover) {
            // Reverses the open-picker branch: the keyboard is shown while the cover and picker
            // are hidden.
            ViewUtil.showSoftInput(getContext(), inputEditText);
            inputCover.setVisibility(View.GONE);
            addPictureView.setVisibility(View.GONE);
            // 将焦点移动到EditText
            inputEditText.requestFocus();
        } else if (v == deleteButton) {
            // Going through setText fires the text watcher, which re-evaluates the post button and
            // hides the delete button.
            setCurrInput("");
        }
    }

    public void setCommentPostListener(Method.Func1<String, Void> commentPostListener) {
        this.commentPostListener = commentPostListener;
    }

    public void setCurrInput(String input) {
        inputEditText.setText(input);
    }

    public void setHint(String hint) {
        inputEditText.setHint(hint);
    }

    public void setPictureList(ArrayList<String> pictrueList) {
        addPictureView.setPictureList(pictrueList);
        // The button is re-evaluated right after the list is replaced.
        updatePostButton();
    }

    public void enableInput() {
        postEnabled = true;
        addPicHandle.setEnabled(true);
        // The post button is enabled unconditionally, even with empty input, until the next
        // updatePostButton call.
        postButton.setEnabled(true);
        inputCover.setEnabled(true);
    }

    public void disableInput() {
        postEnabled = false;
        addPicHandle.setEnabled(false);
        postButton.setEnabled(false);
        inputCover.setEnabled(false);
        // The cover is shown but disabled, so the text field cannot be reached by tapping it; the
        // picker is hidden too.
        inputCover.setVisibility(View.VISIBLE);
        addPictureView.setVisibility(View.GONE);
    }

    /**
     * 输入框监听器
     */
    public class InputTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updatePostButton();
            // The delete button is shown only while there is text.
            if (TextUtils.isEmpty(s.toString())) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }

            // 修正inputCover的大小
            inputEditText.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int editTextH = inputEditText.getMeasuredHeight();
                    int editTextW = inputEditText.getMeasuredWidth();

                    // Assumes the cover's parent is a RelativeLayout, or this cast throws.
                    RelativeLayout.LayoutParams coverLP = (RelativeLayout.LayoutParams) inputCover.getLayoutParams();
                    coverLP.width = editTextW;
                    coverLP.height = editTextH;
                    inputCover.setLayoutParams(coverLP);

                    // removeOnGlobalLayoutListener exists from API 16; older versions only have
                    // the removeGlobalOnLayoutListener name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        inputEditText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        inputEditText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }
}
