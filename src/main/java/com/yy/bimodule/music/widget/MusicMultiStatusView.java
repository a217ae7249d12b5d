/*
 * Switches a full-size container between empty, loading and error panels after a network request.
 * Construction inflates one layout that holds all three panels, finds their text, image and
 * progress views, and shows the empty panel first. setStatus stores a state number, and
 * updateStatusLayout makes one panel visible for 0, 1 or 2. The text, image and progress setters
 * change panel content without changing which panel is shown.
 */
package com.yy.bimodule.music.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yy.bimodule.music.R;

/**
 * 主要用于网络请求后返回的任务状态显示 加载 空 错误等状态
 *
 */
public class MusicMultiStatusView extends FrameLayout {


    protected LinearLayout loadingLayout;
    protected TextView loadingTextView;
    protected ProgressBar loadingProgressBar;
    protected LinearLayout emptyLayout;
    protected TextView emptyTextView;
    protected ImageView emptyImageView;

    protected LinearLayout errorLayout;
    protected TextView errorTextView;
    protected ImageView errorImageView;


    //默认在空白页面
    private int status = 0;

    public MusicMultiStatusView(@NonNull Context context) {
        super(context);
        // Every constructor passes null attributes to initView, so no XML attributes are read here
        // beyond what FrameLayout itself handles.
        initView(context, null);
    }

    public MusicMultiStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, null);
    }

    public MusicMultiStatusView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, null);
    }

    /**
     * 初始化view
     */

    private void initView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Inflated with attachToRoot true, so the three panels become direct content of this view.
        LayoutInflater.from(context).inflate(R.layout.music_multi_status_view, this, true);
        // Sets match-parent layout params on itself during construction.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emptyTextView = (TextView) findViewById(R.id.empty_text_view);
        loadingTextView = (TextView) findViewById(R.id.loading_text_view);
        errorTextView = (TextView) findViewById(R.id.error_text_view);
        emptyImageView = (ImageView) findViewById(R.id.empty_image_view);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        errorImageView = (ImageView) findViewById(R.id.error_image_view);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        // Applies the initial status 0, so only the empty panel shows.
        updateStatusLayout();
    }

    /**
     * 设置显示状态
     *
     * @param status 状态
     */
    public void setStatus(int status) {
        // A value other than 0, 1 or 2 is stored and returned by getStatus but leaves panel
        // visibility unchanged.
        this.status = status;
        updateStatusLayout();
    }

    /**
     * 获取当前状态
     *
     * @return status
     */
    public int getStatus() {
        return status;
    }

    /**
     * 设置空白页面文本内容
     *
     * @param resId 文本字符串资源id
     */
    public void setEmptyText(@StringRes int resId) {
        // The resource overloads resolve through the context and delegate to the CharSequence
        // overloads, so each panel text has one setting path.
        this.setEmptyText(getContext().getText(resId));
    }

    /**
     * 设置空白页面文本内容
     *
     * @param text 文本内容
     */
    public void setEmptyText(CharSequence text) {
        emptyTextView.setText(text);
    }

    /**
     * 设置加载页面文本内容
     *
     * @param resId 文本资源id
     */
    public void setLoadingText(@StringRes int resId) {
        this.setLoadingText(getContext().getText(resId));
    }

    /**
     * 设置加载页面文本内容
     *
     * @param text 文本内容
     */
    public void setLoadingText(CharSequence text) {
        loadingTextView.setText(text);
    }

    /**
     * 设置错误提示页面的文本内容
     *
     * @param resId 文本资源id
     */
    public void setErrorText(@StringRes int resId) {
        this.setErrorText(getContext().getText(resId));
    }

    /**
     * 设置错误提示页面的文本内容
     *
     * @param text 文本内容
     */
    public void setErrorText(CharSequence text) {
        errorTextView.setText(text);
    }

    /**
     * 设置空白页面的图标
     *
     * @param resId 图标资源id
     */
    public void setEmptyImage(@DrawableRes int resId) {
        this.setEmptyImage(ContextCompat.getDrawable(getContext(), resId));
    }

    /**
     * 设置空白页面的图标
     *
     * @param drawable 图标 drawable
     */
    public void setEmptyImage(Drawable drawable) {
        emptyImageView.setImageDrawable(drawable);
    }

    /**
     * 设置错误状态的图标
     *
     * @param resId 图标资源文件id
     */
    public void setErrorImage(@DrawableRes int resId) {
        this.setErrorImage(ContextCompat.getDrawable(getContext(), resId));
    }

    /**
     * 设置加载状态目标图片
     *
     * @param drawable 图片
     */
    public void setLoadingIndeterminateDrawable(Drawable drawable) {
        // A drawable makes the spinner indeterminate with that drawable; null switches the bar to
        // determinate mode.
        if (drawable != null) {
            loadingProgressBar.setIndeterminateDrawable(drawable);
            loadingProgressBar.setIndeterminate(true);
        } else {
            loadingProgressBar.setIndeterminate(false);
        }
    }

    /**
     * 设置加载状态目标图片
     *
     * @param drawable 图片
     */
    public void setLoadingProgressDrawable(Drawable drawable) {
        // The reverse of setLoadingIndeterminateDrawable: a drawable selects determinate mode, and
        // null returns the bar to indeterminate mode.
        if (drawable != null) {
            loadingProgressBar.setProgressDrawable(drawable);
            loadingProgressBar.setIndeterminate(false);
        } else {
            loadingProgressBar.setIndeterminate(true);
        }
    }

    /**
     * 设置加载进度
     *
     * @param progress 目标进度数值
     */
    public void setLoadingProgress(int progress) {
        // Shows only in determinate mode, since an indeterminate ProgressBar does not draw its
        // progress value.
        loadingProgressBar.setProgress(progress);
    }

    /**
     * 设置错误状态的图标
     *
     * @param drawable 图标drawable
     */
    public void setErrorImage(Drawable drawable) {
        errorImageView.setImageDrawable(drawable);
    }

    /**
     * 更新状态布局
     */
    private void updateStatusLayout() {
        // Each handled case shows one panel and hides the other two: 0 empty, 1 loading, 2 error.
        switch (status) {
            case 0:
                emptyLayout.setVisibility(VISIBLE);
                loadingLayout.setVisibility(GONE);
                errorLayout.setVisibility(GONE);
                break;
            case 1:
                emptyLayout.setVisibility(GONE);
                loadingLayout.setVisibility(VISIBLE);
                errorLayout.setVisibility(GONE);
                break;
            case 2:
                emptyLayout.setVisibility(GONE);
                loadingLayout.setVisibility(GONE);
                errorLayout.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }
}
