/*
 * Reuses the pay options layout, with two share buttons made by PayOptionsDialogHelper. onClick
 * tells the buttons apart by comparing the view with the two stored buttons, and any other click,
 * such as the close view, dismisses the dialog. sharePicture takes the material from the host when
 * it is a MaterialEditActivity, downloads its bi_img into the temp cache folder, and on completion
 * builds a picture ShareEntity for the chosen app and passes it to ShareUtil. The loading dialog
 * is optional: it is set with setListener before a tap, and without it the download runs with no
 * progress shown.
 */
package com.duowan.bi.tool;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ShareUtil;
import com.duowan.bi.view.LoadingDialog3;
import com.duowan.bi.view.ToastUtil;
import com.dralavo.commonutil.fileloader.FileLoader;
import com.dralavo.commonutil.fileloader.IDownloadListener;
import com.dralavo.commonutil.util.SignUtil;

import java.io.File;

/**
 * "Share to unlock" of a material edited in MaterialEditActivity: its picture is shared to QQ
 * zone or WeChat moments, and the page unlocks the material when the share reports back. The
 * picture is fetched first, under the loading dialog given with setListener.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * The host is both where the material comes from and the context the share runs in.
     */
    private final Activity activity;
    private final TextView qzoneButton;
    private final TextView momentsButton;
    /**
     * Stays null unless setListener is called; every use checks for null.
     */
    private LoadingDialog3 loadingDialog;

    public ShareDialog(Activity activity) {
        super(activity, R.style.bi_dialog);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pay_options_dialog_layout);
        ((TextView) findViewById(R.id.pay_dialog_title)).setText("分享后解锁");
        ((TextView) findViewById(R.id.pay_dialog_message)).setText("把素材分享到QQ空间或朋友圈，就能免费使用");
        findViewById(R.id.pay_dialog_close).setOnClickListener(this);
        LinearLayout options = findViewById(R.id.pay_dialog_options);
        qzoneButton = PayOptionsDialogHelper.addOption(options, "分享到QQ空间", this);
        momentsButton = PayOptionsDialogHelper.addOption(options, "分享到朋友圈", this);
        Window window = getWindow();
        if (window != null) {
            // Stretches the window over the whole screen and centres it.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * The loading dialog shown while the picture is fetched.
     */
    public void setListener(LoadingDialog3 loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onClick(View v) {
        if (v == qzoneButton) {
            sharePicture(ShareEntity.APP_QQ);
        } else if (v == momentsButton) {
            sharePicture(ShareEntity.APP_WX);
        } else {
            // Reached by the close view, since both share buttons are matched above.
            dismiss();
        }
    }

    private void sharePicture(final int app) {
        // A host of any other type gives null, and the share fails with the error toast.
        MaterialItem material = activity instanceof MaterialEditActivity ? ((MaterialEditActivity) activity).getMaterial() : null;
        File dir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.SdTemp);
        if (material == null || TextUtils.isEmpty(material.bi_img) || dir == null) {
            ToastUtil.showError("分享失败");
            return;
        }
        final String title = material.bi_name;
        // The cache file is named with SignUtil.sign of the image URL.
        File file = new File(dir, SignUtil.sign(material.bi_img));
        if (loadingDialog != null) {
            loadingDialog.showWithText("准备分享...");
        }
        FileLoader.INSTANCE.downloadFile(file.getAbsolutePath(), material.bi_img, true, true, new IDownloadListener() {
            @Override
            public void onLoadingStarted(String url) {
            }

            @Override
            public void onLoadingProgressUpdate(String url, int progress) {
            }

            @Override
            public void onLoadingComplete(String url, String result) {
                // The loading dialog is dismissed before the finishing check, so it does not stay
                // up when the host is closing.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (activity.isFinishing()) {
                    return;
                }
                ShareEntity entity = new ShareEntity();
                entity.shareObjectType = ShareEntity.ObjectType_Pic;
                entity.appTarget = app;
                // Both the QQ zone and moments targets are set, and appTarget decides which one
                // applies, so one entity serves both buttons.
                entity.qqTarget = ShareEntity.QQ_ZONE;
                entity.wxTarget = ShareEntity.WX_QUAN;
                entity.shareFrom = ShareEntity.SHARE_FROM_MATERIAL_SHARE_LOCK;
                entity.title = title;
                // The completion result is used as the path of the downloaded file.
                entity.file = new File(result);
                ShareUtil.share(activity, entity);
            }

            @Override
            public void onLoadingFailed(String url, String failMsg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A failed download shares nothing and only shows the error toast.
                ToastUtil.showError("分享失败");
            }
        });
    }
}
