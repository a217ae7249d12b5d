/*
 * Inflates a fixed prompt layout whose login text, when tapped, opens the login flow through
 * ImageViewerLauncher.toLogin.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.utils.ImageViewerLauncher;

public class UserEmoticonPkgListUnloginLayout extends LinearLayout implements View.OnClickListener {
    private Context context;
    private TextView loginView;

    public UserEmoticonPkgListUnloginLayout(Context context) {
        this(context, null);
    }

    public UserEmoticonPkgListUnloginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LinearLayout.inflate(context, R.layout.user_emo_pkg_list_unlogin_layout, this);
        loginView = (TextView)findViewById(R.id.login_tv);
        loginView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only the login text has this listener, so the check just guards against any other view.
        if(v == loginView){
            ImageViewerLauncher.toLogin(context);
        }
    }
}
