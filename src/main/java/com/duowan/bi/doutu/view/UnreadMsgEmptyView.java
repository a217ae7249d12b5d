/*
 * Empty-state view for a message list: a text with an icon above it, and a "load all" button whose
 * tap is forwarded to one registered listener. Callers set the text and icon with setContent and
 * show or hide the button as needed.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;

public class UnreadMsgEmptyView extends LinearLayout implements View.OnClickListener{

    public interface onClickListener {
        void onClickLoadAllMsgBtn();
    }

    private TextView textView;
    private View moreButton;

    private onClickListener loadAllListener;

    public UnreadMsgEmptyView(Context context) {
        this(context, null);
    }

    public UnreadMsgEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.load_had_read_msg_empty_layout,this,true);
        // Fills the parent on both axes; the content is stacked vertically and centred
        // horizontally.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView = (TextView) findViewById(R.id.load_img_and_text);
        moreButton = findViewById(R.id.load_all_msg_tv);
        moreButton.setOnClickListener(this);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setContent(String content,int iconId){
        textView.setText(content);
        // The icon goes above the text; an iconId of 0 shows no icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
    }

    public void showLoadAllButton(){
        moreButton.setVisibility(View.VISIBLE);
    }

    public void hideLoadAllButton(){
        // INVISIBLE keeps the button's space, so the text does not move when the button is hidden.
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if(v == moreButton){
            // Taps are ignored when no listener is set.
            if(loadAllListener != null){
                loadAllListener.onClickLoadAllMsgBtn();
            }
        }
    }

    public void setLoadAllMsgListener(onClickListener listener) {
        this.loadAllListener = listener;
    }
}
