/*
 * Footer for a BiBaseListView that shows the list's load state: spinner, error text, end-of-list
 * text, or a row for loading read messages. Each state method hides or shows that row, sets the
 * footer's visibility and text, and swaps the click listener on the footer itself. As a result,
 * the latest call fully decides what the footer shows and what a tap does. The error and
 * read-message listeners are only stored when set. They are attached when the matching state is
 * shown.
 */
package com.duowan.bi.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.biger.BiBaseListView;

public class MsgReadListViewFooter extends LinearLayout implements BiBaseListView.IDataLoadDisplayer {

    private TextView loadingText;
    private View loadingBar;
    /**
     * Attached to the whole footer only while the error state is shown.
     */
    private View.OnClickListener errorClickListener;
    private View loadHadReadLayout;
    /**
     * Attached to the whole footer only by showLoadHadRead.
     */
    private View.OnClickListener loadHadReadClickListener;

    public MsgReadListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public MsgReadListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates straight into this layout, so the child views live under the footer; every
     * constructor calls it.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.msg_read_footer_view, this);
        loadingText = (TextView) view.findViewById(R.id.loading_text);
        loadingBar = view.findViewById(R.id.loading_bar);
        loadHadReadLayout = view.findViewById(R.id.load_had_read_msg_ll);
    }

    public MsgReadListViewFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void setErrorClickListener(OnClickListener errorClickListener) {
        this.errorClickListener = errorClickListener;
    }

    /**
     * 点击加载已读消息监听器
     */
    public void setLoadHadReadClickListener(OnClickListener loadHadReadClickListener) {
        this.loadHadReadClickListener = loadHadReadClickListener;
    }

    @Override
    public void showDataError(String msg) {
        if (loadHadReadLayout.getVisibility() == View.VISIBLE) loadHadReadLayout.setVisibility(View.GONE);
        // If no error listener was set, this leaves the footer with no tap handler.
        this.setOnClickListener(errorClickListener);
        this.setVisibility(View.VISIBLE);
        loadingText.setText(msg);
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void showDataLoadComplete() {
        if (loadHadReadLayout.getVisibility() == View.VISIBLE) loadHadReadLayout.setVisibility(View.GONE);
        this.setOnClickListener(null);
        // Completion hides the footer but resets the text and spinner to the loading look, so it
        // reappears in a clean state.
        this.setVisibility(View.GONE);
        loadingText.setText(R.string.loading);
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDataLoading() {
        if (loadHadReadLayout.getVisibility() == View.VISIBLE) loadHadReadLayout.setVisibility(View.GONE);
        this.setOnClickListener(null);
        this.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.loading);
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDataNoMore() {
        if (loadHadReadLayout.getVisibility() == View.VISIBLE) loadHadReadLayout.setVisibility(View.GONE);
        this.setOnClickListener(null);
        this.setVisibility(View.VISIBLE);
        // End of list: no spinner and no tap action.
        loadingText.setText("没有更多了");
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * 展示“加载已读消息”UI
     */
    public void showLoadHadRead() {
        // Unlike the other states, the text and spinner stay as the previous state left them; only
        // the row, the tap action and the visibility change.
        loadHadReadLayout.setVisibility(View.VISIBLE);
        this.setOnClickListener(loadHadReadClickListener);
        this.setVisibility(View.VISIBLE);
    }

}
