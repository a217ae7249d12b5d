/*
 * A DialogFragment configured entirely by a serializable Builder. Builder.build creates the
 * concrete subclass through its no-argument constructor and stores the Builder in the arguments
 * under ARG_BUILDER. onCreate reads it back from there, so the settings survive the framework
 * recreating the fragment. The Builder then drives a no-title style in onCreate, fullscreen window
 * flags in onCreateView, and size and cancelability in onStart. A dismiss is reported to
 * dialogListener when one is set.
 */
package com.bi.baseui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bi.baseui.R;
import com.yy.mobile.util.log.MLog;

import java.io.Serializable;

public class BaseDialog extends DialogFragment {

    protected Builder builder;
    protected DialogListener dialogListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initBuilder must run first because initStyle reads builder. A fragment created without
        // build() has no arguments and fails here with NullPointerException.
        initBuilder();
        initStyle();
    }

    private void initStyle() {
        // A style id of 0 means none was chosen, so the LoadingDialog theme is used instead.
        if (builder.styleId != 0) {
            setStyle(DialogFragment.STYLE_NO_TITLE, builder.styleId);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LoadingDialog);
        }
    }

    private void initBuilder() {
        Bundle args = getArguments();
        builder = (Builder) args.getSerializable("ARG_BUILDER");
        MLog.info("BaseDialog", "builder: " + builder);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // FLAG_FULLSCREEN hides the status bar, and the immersive-sticky flags hide the
            // navigation bar until the user swipes from the edge.
            if (builder.showFullScreen) {
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getDialog().getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // 对话框尚未创建时先创建它
        if (getDialog() == null) {
            onGetLayoutInflater(savedInstanceState);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                int width = builder.width;
                int height = builder.height;
                // 只有当width和height都设置了，才设置全局的width和height
                if (width != 0 && height != 0) {
                    dialog.getWindow().setLayout(width, height);
                }
            }

            // Passed to Dialog.setCancelable, so false also blocks cancelling with the back key,
            // not just outside taps.
            dialog.setCancelable(builder.canceledOnTouchOutside);
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogListener != null) {
            dialogListener.onDismiss();
        }
    }

    /**
     * 使用建造者模式构造dialog对象
     */
    public static class Builder implements Serializable {
        /**
         * Width and height are passed unchanged to Window.setLayout, so pixel sizes or constants
         * such as MATCH_PARENT (-1) work; 0 means unset.
         */
        protected int width;
        protected int height;
        protected int styleId;
        protected boolean canceledOnTouchOutside = true;
        protected boolean showFullScreen = false;

        public Builder showFullScreen(boolean showFullScreen) {
            this.showFullScreen = showFullScreen;
            return this;
        }

        /**
         * 设置Dialog的主题样式
         */
        public Builder style(@StyleRes int styleId) {
            this.styleId = styleId;
            return this;
        }

        /**
         * 设置Dialog的高度
         */
        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * 设置Dialog的宽度
         */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        /**
         * 设置Dialog是否可以点击外围关闭对话框, 默认是TRUE
         */
        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * 调用该方法，根据传递的class 构造dialog对象
         */
        public <T extends BaseDialog> T build(Class<T> dialogCls) {
            T dialog = null;
            try {
                // Needs an accessible no-argument constructor; any reflective failure is rethrown
                // unchecked with the cause attached.
                dialog = dialogCls.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("initiate dialog failed!", e);
            }

            // Set directly as well as bundled; onCreate later replaces it with the value read from
            // the arguments.
            dialog.builder = this;

            Bundle bundle = new Bundle();
            // 传递builder对象给dialog
            bundle.putSerializable("ARG_BUILDER", dialog.builder);
            dialog.setArguments(bundle);

            return dialog;
        }
    }

    public interface DialogListener extends Serializable {
        void onDismiss();
    }
}
