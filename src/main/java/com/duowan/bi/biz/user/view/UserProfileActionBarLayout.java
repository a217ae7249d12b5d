/*
 * Top bar of a user profile screen: a back button that finishes the hosting activity, a title, a
 * loading spinner and a group with the private-letter and relation buttons. Those two buttons are
 * public so the profile info layout can attach its own click handling. setTitle records whether
 * the profile is the viewer's own, and setLightMode reads that flag to choose between the button
 * group and the title, so setTitle should run first. Loading shows either as a rotation set by
 * setLoadingProgress or as an endless spin from showLoading.
 */
package com.duowan.bi.biz.user.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.utils.AppContextHolder;

public class UserProfileActionBarLayout extends RelativeLayout implements View.OnClickListener {

    public TextView privateLetterBtn;
    public TextView modifyRelationBtn;

    private ImageView backButton;
    private TextView titleView;

    private View messageAndRelationLayout;

    private boolean isSelf=false;

    /**
     * Stays null until the first setLightMode call, so that first call is always applied.
     */
    Boolean lightMode = null;
    private ImageView loadingView;

    public UserProfileActionBarLayout(Context context) {
        this(context, null);
    }

    public UserProfileActionBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.user_profile_action_bar_layout, this);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.title_tv);
        loadingView = (ImageView) findViewById(R.id.loading_iv);
        messageAndRelationLayout = findViewById(R.id.msg_and_mod_rel_layout);
        privateLetterBtn = findViewById(R.id.action_btn_private_letter);
        modifyRelationBtn = findViewById(R.id.action_btn_modify_relation);
        backButton.setOnClickListener(this);
    }

    private void startLoadingAnimation() {
        // Spins three full turns (1080 degrees) around the view centre every 1500 ms and repeats
        // without end, which is 720 degrees per second.
        RotateAnimation rotateAnimation = new RotateAnimation(0,360 * 3,
                Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        loadingView.startAnimation(rotateAnimation);
    }

    private void stopLoadingAnimation(){
        loadingView.clearAnimation();
    }

    /**
     * On the viewer's own profile the given value is ignored and the title reads 我 (me).
     */
    public void setTitle(String value,boolean isSelf) {
        this.isSelf = isSelf;
        if(isSelf){
            titleView.setText("我");
        }else{
            titleView.setText(value);
        }
    }



    @Override
    public void onClick(View v) {
        if (v == backButton) {
            Activity activity = AppContextHolder.getActivity(getContext());
            if (null != activity) {
                activity.finish();
            }
        }
    }

    public void setLoadingProgress(float progress, boolean showLoading) {
        // Rotation follows progress directly, so 0.25 turns the icon 90 degrees. Exactly 0 hides
        // it, any positive value shows it, and a negative value leaves its visibility as it was.
        // showLoading does not change visibility, so the spin is visible only if this call or the
        // layout has shown the icon.
        loadingView.setRotation(360*progress);
        if(progress==0f){
            loadingView.setVisibility(View.GONE);
        }else if(progress>0){
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading(){
        startLoadingAnimation();
    }

    public void hideLoading(){
        loadingView.setVisibility(View.GONE);
        stopLoadingAnimation();
    }

    public void setLightMode(boolean lightMode) {
        // Repeating the current mode does nothing, so a later change of isSelf through setTitle
        // only takes effect at the next change of mode.
        if (null != this.lightMode && this.lightMode == lightMode) {
            return;
        }
        this.lightMode = lightMode;
        if (lightMode) {
            backButton.setImageResource(R.drawable.return_ic_black);
            // Light mode shows only one of the two views; the other keeps its earlier visibility,
            // which the dark branch sets to gone.
            if(!isSelf){
                messageAndRelationLayout.setVisibility(View.VISIBLE);
            }else{
                titleView.setVisibility(View.VISIBLE);
            }

        } else {
            backButton.setImageResource(R.drawable.return_ic_white);
            messageAndRelationLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
    }
}
