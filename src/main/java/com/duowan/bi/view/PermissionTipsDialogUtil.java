/*
 * Shows a permission explanation dialog, anchored to the top of the screen and spanning its full
 * width, through one shared helper instance. show() closes any dialog the helper still holds and
 * opens a new one on the given activity, replacing the dialog's default text with a storage-only
 * explanation. dismiss() closes the held dialog if it is visible. The nested dialog inflates its
 * layout, sizes its window and wires both buttons in its two-argument constructor, so the text
 * view already exists when setDetail runs.
 */
package com.duowan.bi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.duowan.bi.R;
import com.duowan.bi.utils.ContextUtil;
import com.duowan.bi.utils.DensityUtil;

public class PermissionTipsDialogUtil {

    /**
     * Most recent dialog created by show(); it stays referenced after it is dismissed until the
     * next show() replaces it.
     */
    PermissionTipsDialog dialog;

    private PermissionTipsDialogUtil() {
    }

    public void show(Activity activity) {
        // A finishing activity is skipped because attaching a dialog window to it can fail.
        if (activity != null && !activity.isFinishing()) {
            // Closing the previous dialog first keeps at most one dialog from this helper on
            // screen.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = new PermissionTipsDialog(activity);
            // Overwrites the two-line default text set in the dialog constructor with the storage
            // line alone.
            dialog.setDetail("申请手机存储权限：素材模板下载、保存作品和读取手机图片需要");
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    public static PermissionTipsDialogUtil getInstance() {
        return PermissionTipsDialogUtil.Singleton.INSTANCE.getInstance();
    }

    /**
     * The enum holder gets the single helper created once by the JVM's class initialization, on
     * the first getInstance() call.
     */
    private enum Singleton {
        INSTANCE;

        private final PermissionTipsDialogUtil instance = new PermissionTipsDialogUtil();

        public PermissionTipsDialogUtil getInstance() {
            return this.instance;
        }
    }


    static class PermissionTipsDialog extends Dialog implements View.OnClickListener {
        private DialogInterface.OnClickListener listener;

        private Activity activity;

        /**
         * Returning true consumes the key, so back and menu presses do not close the dialog;
         * touching outside still cancels it.
         */
        private static boolean isDismissKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU;
        }

        public PermissionTipsDialog(@NonNull Context context) {
            // Delegates to the two-argument constructor with the bi_dialog theme, which builds the
            // content before the remaining lines here run.
            this(context, R.style.bi_dialog);
            activity = ContextUtil.getActivity(context);
            setCanceledOnTouchOutside(true);
            setOnKeyListener((dialog, keyCode, event) -> isDismissKey(dialog, keyCode, event));
        }


        public void setDetail(String txt) {
            TextView detail_tv = findViewById(R.id.detail_tv);
            detail_tv.setText(txt);
        }

        public PermissionTipsDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
            setContentView(R.layout.dialog_permission_tips_layout);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // The window is pinned to the top at full width and 200 dp tall, converted to pixels
            // for the current screen density.
            getWindow().setGravity(Gravity.TOP);
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            p.height = DensityUtil.dpToPx(200.0F);
            getWindow().setAttributes(p);


            findViewById(R.id.confirm_btn).setOnClickListener(this);
            findViewById(R.id.cancel_btn).setOnClickListener(this);

            TextView detail_tv = findViewById(R.id.detail_tv);
            detail_tv.setText("申请手机状态权限：生成唯一标识ID需要\n申请手机存储权限：素材模板下载、保存作品和读取手机图片需要");
        }

        @Override
        public void onClick(View v) {
            // Reports 1 for cancel and 2 for confirm to the listener when one is set, then closes
            // the dialog in both cases; clicks on other views do nothing.
            int id = v.getId();
            switch (id) {
                case R.id.cancel_btn:
                    if (listener != null) {
                        listener.onClick(this, 1);
                    }
                    dismiss();
                    break;
                case R.id.confirm_btn:
                    if (listener != null) {
                        listener.onClick(this, 2);
                    }
                    dismiss();
                    break;
            }
        }
    }
}
