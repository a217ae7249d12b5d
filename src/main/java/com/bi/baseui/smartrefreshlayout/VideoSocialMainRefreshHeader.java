/*
 * Pull-to-refresh header for SmartRefreshLayout that switches between two Lottie animations. While
 * the user drags, and while the header springs back, the pull animation follows the drag
 * percentage. When the refresh starts, the pull animation is hidden and the updating animation
 * plays. On finish, the updating animation is paused and hidden and the pull view comes back.
 * Entering PullDownToRefresh rewinds the pull animation, so each drag starts from its first frame.
 */
package com.bi.baseui.smartrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.bi.baseui.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class VideoSocialMainRefreshHeader extends FrameLayout implements RefreshHeader {

    private View rootView;

    private LottieAnimationView pullAnimation;

    private LottieAnimationView updatingAnimation;

    public VideoSocialMainRefreshHeader(@NonNull Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        // With attachToRoot true, inflate returns this header itself, so the lookups below search
        // the freshly inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_video_social_main_refresh_header, this, true);
        pullAnimation = (LottieAnimationView) rootView.findViewById(R.id.custom_refresh_pull);
        updatingAnimation = (LottieAnimationView) rootView.findViewById(R.id.custom_refresh_updating);
        // Starts in the idle look: pull animation shown, updating animation hidden.
        resetViews();
    }

    public VideoSocialMainRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSocialMainRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only this constructor calls initView; the other two delegate here, so each instance
        // inflates its layout once.
        initView(context);
    }

    private void resetViews() {
        pullAnimation.setVisibility(VISIBLE);
        updatingAnimation.setVisibility(GONE);
    }

    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {
        // Receives the same percent as onPulling, so as the header slides back the pull animation
        // plays in reverse.
        pullAnimation.setProgress(percent);
    }

    /**
     * 松开后开始刷新动画
     */
    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        // Rewinds before hiding, so the pull view shows its first frame when it comes back in
        // onFinish.
        pullAnimation.setProgress(0);
        pullAnimation.setVisibility(GONE);
        updatingAnimation.setVisibility(VISIBLE);
        updatingAnimation.playAnimation();
    }

    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {
        pullAnimation.setProgress(percent);
    }

    /**
     * 刷新结束，恢复成初始状态
     * @return 延迟时间
     */
    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        updatingAnimation.pauseAnimation();
        updatingAnimation.setVisibility(GONE);
        pullAnimation.setVisibility(VISIBLE);
        // Asks the layout to wait 100 milliseconds before closing the header, so the view swap
        // above can be seen.
        return 100;
    }

    /**
     * 状态变化
     */
    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        // Only PullDownToRefresh is handled; the refreshing and finishing visuals are driven by
        // onStartAnimator and onFinish.
        switch (newState){
            //从上到下+ 初始化起点位置
            case PullDownToRefresh:
                pullAnimation.setVisibility(VISIBLE);
                pullAnimation.setProgress(0);
                updatingAnimation.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int startHeight) {
        //we dont focus on this
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int startHeight, int extendHeight) {
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int animatingHeight,
                                int maxDragHeight) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drag is not supported, which is why onHorizontalDrag does nothing.
        return false;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate moves the header down together with the content instead of leaving it fixed
        // behind.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }
}
