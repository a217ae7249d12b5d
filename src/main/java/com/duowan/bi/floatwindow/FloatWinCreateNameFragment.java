/*
 * Floating-window fragment for typing and creating a new name of at most four characters. A
 * TextWatcher keeps the static inputName in sync with the field, trims and truncates it, and
 * enables the create button and shows the clear button only for non-empty text. Create stores the
 * name through FaceObjImg.addUserName, leaves via the back-button path, then posts
 * CreateNameEvent. createView must bind all views first, because initViews and initData use them.
 */
package com.duowan.bi.floatwindow;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.duowan.bi.R;
import com.duowan.bi.ebevent.CreateNameEvent;
import com.duowan.bi.entity.FaceObjImg;
import com.duowan.bi.view.ToastUtil;
import com.dralavo.commonutil.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

public class FloatWinCreateNameFragment extends FloatWindowBaseFragment implements View.OnClickListener {
    private View backButton;
    private View clearButton;
    private View createButton;
    private View bottomLayout;

    /**
     * Static, so the value is shared by every instance of this fragment. It is reset to "" in
     * refreshContent and to null when leaving through the back path.
     */
    private static String inputName;

    @Override
    protected void initViews() {
        backButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "abcdef" yields "abcd". setText then fires this watcher again
                // with "abcd", which is not over 4, so the rewrite does not loop. setSelection
                // puts the cursor back at the end.
                inputName = s.toString().trim();
                if (inputName.length() > 4) {
                    inputName = inputName.substring(0, 4);
                    searchInput.setText(inputName);
                    searchInput.setSelection(inputName.length());
                    ToastUtil.showWarning("最多只能4个字！");
                }
                // An empty name disables creation and hides the clear button. This covers both a
                // cleared field and input that is all spaces.
                if (TextUtils.isEmpty(inputName)) {
                    createButton.setEnabled(false);
                    clearButton.setVisibility(View.GONE);
                } else {
                    createButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        notifyActivityRefresh();
        // Focuses the field and shows the keyboard after a 500 ms delay. The getActivity check
        // skips this if the fragment was detached during the wait.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    searchInput.requestFocus();
                    ViewUtil.showSoftInput(getActivity(), searchInput);
                }
            }
        }, 500);
    }

    @Override
    public void refreshContent() {
        inputName = "";
    }

    @Override
    public boolean onBackPressed() {
        // System back reuses the back button's logic. Returning true marks the press as consumed.
        backButton.performClick();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Hides the keyboard and clears inputName before notifying the activity.
            refreshActivityState();
            ViewUtil.hideSoftInput(getActivity(), backButton);
            inputName = null;
            notifyActivityUpdate();
        } else if (v == clearButton) {
            searchInput.setText("");
        } else if (v == createButton) {
            // 创建新名字
            String s = inputName;
            if (!TextUtils.isEmpty(s)) {
                s = s.trim();
                FaceObjImg.addUserName(s);
                backButton.performClick();
                EventBus.getDefault().post(new CreateNameEvent(s));
            }
        }
    }

    public static FloatWindowBaseFragment newInstance(boolean isSaveCurrentRefreshState) {
        return new FloatWinCreateNameFragment();
    }

    @Override
    public void setContentVisible(boolean isVisible) {
        super.setContentVisible(isVisible);
        // bottomLayout is null until createView runs. Otherwise it is always shown in the opposite
        // state to the main content.
        if (bottomLayout != null){
            if (isVisible) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.float_win_create_name_fragment, null);
        // searchInput and loadingBar are fields inherited from the base fragment. They are
        // assigned here so the base class's loading and input helpers can use them.
        searchInput = (EditText) rootView.findViewById(R.id.create_name_input_et);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_pb);

        backButton = rootView.findViewById(R.id.btn_back);
        clearButton = rootView.findViewById(R.id.btn_clear_content);
        createButton = rootView.findViewById(R.id.btn_create);
        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        return rootView;
    }
}
