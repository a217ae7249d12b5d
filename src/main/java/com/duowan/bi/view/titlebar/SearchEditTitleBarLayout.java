/*
 * Builds a title bar with a search box, a clear button, a back icon, a title and a right area
 * holding either a text or an icon. Text edits flow through one shared TextWatcher, which shows
 * the clear button only for non-blank text and forwards each callback to the change listener. That
 * watcher is attached only by setSearchEditChangeListener, so clear-button updates depend on that
 * call. Clicks on the clear button and on the right text come back to onClick, and the right-text
 * click goes on to the right-click listener.
 */
package com.duowan.bi.view.titlebar;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.funbox.lang.utils.TaskExecutor;
import com.dralavo.commonutil.util.ViewUtil;

/**
 * 带搜索框的通用标题栏
 */
public class SearchEditTitleBarLayout extends LinearLayout implements ITitleBar, View.OnClickListener {
    private EditText searchEdit;
    private ImageView searchBtn;
    private View deleteKeywordBtn;
    private View searchEditLayout;
    private ImageView backIv, rightIv;
    private TextView titleTv, rightTv;
    private View rightLayout;
    private Context context;
    /**
     * Null until set; every watcher callback checks it before forwarding.
     */
    private ISearchEditChangeListener changeListener;
    private ISearchEditRightClickListener rightClickListener;

    public SearchEditTitleBarLayout(Context context) {
        this(context, null, 0);
    }

    public SearchEditTitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchEditTitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.bi_searchedit_titlebar_layout, this);

        this.context = context;
        backIv = (ImageView) findViewById(R.id.bi_titlebar_back_iv);
        rightIv = (ImageView) findViewById(R.id.bi_titlebar_right_iv);
        rightTv = (TextView) findViewById(R.id.bi_titlebar_right_tv);
        rightLayout = findViewById(R.id.bi_titlebar_right_rl);
        searchEdit = findViewById(R.id.keyword_et);
        searchBtn = findViewById(R.id.search_iv);
        deleteKeywordBtn = findViewById(R.id.delete_keyword_iv);
        titleTv = (TextView) findViewById(R.id.bi_titlebar_title_tv);
        searchEditLayout = findViewById(R.id.search_edit_ll);

        // The keyboard shows a search action key; handling that action is left to callers through
        // getSearchEdit.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        deleteKeywordBtn.setOnClickListener(this);

        rightTv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
    }

    /**
     * After this, the clear button stops tracking the text until setSearchEditChangeListener
     * attaches the watcher again.
     */
    public void detachTextWatcher() {
        if (searchEdit != null) {
            searchEdit.removeTextChangedListener(textWatcher);
        }
    }

    /**
     * This field initializer runs during construction, before the constructor body, so the watcher
     * already exists when any method can be called.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (changeListener != null) {
                changeListener.beforeEditChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (changeListener != null) {
                changeListener.onEditChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed first, so input of only spaces such as "  " still hides the
            // clear button.
            if (TextUtils.isEmpty(s.toString().trim())) {
                deleteKeywordBtn.setVisibility(View.GONE);
            } else {
                deleteKeywordBtn.setVisibility(View.VISIBLE);
            }
            if (changeListener != null) {
                changeListener.afterEditChanged(s);
            }
        }
    };

    public void setSearchEditChangeListener(ISearchEditChangeListener changeListener) {
        // The watcher is attached only here, so the clear button's visibility is not updated until
        // a listener is set. Any earlier registration is removed first, so it is attached only
        // once.
        searchEdit.removeTextChangedListener(textWatcher);
        searchEdit.addTextChangedListener(textWatcher);
        // A null listener still leaves the watcher attached, so the clear button keeps updating
        // while nothing is forwarded.
        this.changeListener = changeListener;
    }

    public void setSearchEditRightClickListener(ISearchEditRightClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public void setSearchHint(String hintStr) {
        // The null check lets this be called safely even if the layout has no search box.
        if (searchEdit != null) {
            searchEdit.setHint(hintStr);
        }
    }

    public View getDeleteKeywordBtn() {
        return deleteKeywordBtn;
    }

    public ImageView getSearchBtn() {
        return searchBtn;
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }

    public View getSearchEditLayout() {
        return searchEditLayout;
    }

    @Override
    public void onClick(View view) {
        // Clearing the text fires afterTextChanged, which hides the clear button if the watcher is
        // attached. The caret is then reset, and the keyboard is reopened 500 ms later on the main
        // thread.
        if (view == deleteKeywordBtn) {
            searchEdit.setText("");
            searchEdit.setSelection(0);
            TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.showSoftInput(context, searchEdit);
                }
            }, 500);
        } else if (view == rightTv) {
            // The right-text tap is dropped when no listener is set.
            if (rightClickListener != null) {
                rightClickListener.onSearchEditRightTextViewClick();
            }
        }
    }

    @Override
    public ImageView backImageView() {
        return backIv;
    }

    @Override
    public TextView titleView() {
        return titleTv;
    }

    @Override
    public TextView rightTextView() {
        return rightTv;
    }

    /**
     * Any value other than VISIBLE, including INVISIBLE, becomes GONE.
     */
    public void setBackViewVisibility(int visibility) {
        if (backIv == null) return;

        if (visibility == View.VISIBLE) {
            backIv.setVisibility(View.VISIBLE);
        } else {
            backIv.setVisibility(View.GONE);
        }
    }

    /**
     * The value is passed through unchanged, so INVISIBLE is kept, and the visibility of the
     * children is left as it is.
     */
    public void setBarRightLayout(int visibility) {
        rightLayout.setVisibility(visibility);
    }

    @Override
    public ImageView rightImageView() {
        return rightIv;
    }

    public void setRightImageViewVisibility(int visibility) {
        if (rightLayout == null || rightIv == null || rightTv == null) {
            return;
        }
        // The right text and right icon exclude each other: showing the icon hides the text, and
        // any other value hides the container and both children.
        if (visibility == View.VISIBLE) {
            rightLayout.setVisibility(View.VISIBLE);
            rightIv.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.GONE);
        } else {
            rightLayout.setVisibility(View.GONE);
            rightIv.setVisibility(View.GONE);
            rightTv.setVisibility(View.GONE);
        }
    }

    public void setRightTextViewVisibility(int visibility) {
        if (rightLayout == null || rightIv == null || rightTv == null) {
            return;
        }
        // Mirrors setRightImageViewVisibility, with the roles of the text and the icon swapped.
        if (visibility == View.VISIBLE) {
            rightLayout.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.VISIBLE);
            rightIv.setVisibility(View.GONE);
        } else {
            rightLayout.setVisibility(View.GONE);
            rightIv.setVisibility(View.GONE);
            rightTv.setVisibility(View.GONE);
        }
    }

    public void setRightTextViewText(String text) {
        rightTv.setText(text);
    }


    /**
     * The arguments mirror TextWatcher's callbacks in the same order.
     */
    public interface ISearchEditChangeListener {
        void beforeEditChanged(CharSequence sequence, int start, int count, int after);

        void onEditChanged(CharSequence sequence, int start, int before, int count);

        void afterEditChanged(Editable editable);
    }

    public interface ISearchEditRightClickListener {
        void onSearchEditRightTextViewClick();
    }
}
