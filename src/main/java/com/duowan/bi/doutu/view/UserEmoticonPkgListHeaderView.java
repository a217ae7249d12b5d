/*
 * Header for the user's emoticon pack list with two entries. One opens the create-pack screen and
 * the other opens the user's locally made doutu screen, and each tap also logs an analytics event.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.doutu.CreateEmoticonPkgActivity;
import com.duowan.bi.doutu.UserDouTuActivity;
import com.duowan.bi.utils.StatisticsUtil2;
import com.umeng.analytics.MobclickAgent;

public class UserEmoticonPkgListHeaderView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private View createButton;
    private View localPkgButton;

    public UserEmoticonPkgListHeaderView(Context context) {
        this(context, null, 0);
    }

    public UserEmoticonPkgListHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserEmoticonPkgListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        LinearLayout.inflate(context, R.layout.user_emoticon_pkg_header_layout, this);
        createButton = findViewById(R.id.create_emo_pkg_tv);
        localPkgButton = findViewById(R.id.user_local_emo_pkg_tv);
        findViewById(R.id.edit_statement_tv);

        createButton.setOnClickListener(this);
        localPkgButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, so only the two buttons stored in the constructor trigger
        // anything.
        if(v == createButton){
            // Opens the create screen first, then logs the click with the MyEmojiPkgList source.
            CreateEmoticonPkgActivity.start(context,1);
            StatisticsUtil2.onEvent(getContext(), "CreateEmojiPackageEnryBtnClick", "MyEmojiPkgList");
        }else if(v == localPkgButton){
            UserDouTuActivity.start(context);
            // This click is logged through MobclickAgent directly instead of StatisticsUtil2.
            MobclickAgent.onEvent(getContext(), "EmojiLocalMakeEntryBtnClick");
        }
    }
}
