/*
 * Shows a row of share buttons for a finished edit result. Each button sends the file at filePath
 * to a specific app, opens a dialog that launches an app, or opens a system chooser. setPath has
 * to be called before any tap, because onClick builds File objects and share URIs from filePath.
 * Buttons whose target package is not installed are disabled once, at construction.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import com.duowan.bi.R;
import com.duowan.bi.share.ShareChooserHelper;
import com.duowan.bi.statistics.StatisticsUtil;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.FileActionUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.ShareUtil;
import com.yy.bi.videoeditor.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;

public class MaterialEditResultShareLayout extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Assigned by setPath and read again on every click, so a later setPath changes what the next
     * tap shares.
     */
    private String filePath;

    private View wechatButton;
    private View qqButton;
    private View douyinButton;
    private View kuaishouButton;
    private View wechatMomentsButton;
    private View otherButton;

    public MaterialEditResultShareLayout(Context context) {
        this(context, null);
    }

    public MaterialEditResultShareLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialEditResultShareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as the parent attaches the share row inside the scroll view, so the
        // findViewById calls below find the buttons.
        HorizontalScrollView.inflate(context, R.layout.material_edit_result_share_layout, this);

        wechatButton = findViewById(R.id.share_wx_iv);
        qqButton = findViewById(R.id.share_qq_iv);
        douyinButton = findViewById(R.id.share_tiktok_iv);
        kuaishouButton = findViewById(R.id.share_ks_iv);
        wechatMomentsButton = findViewById(R.id.share_wxpyq_iv);
        otherButton = findViewById(R.id.share_other_iv);

        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        douyinButton.setOnClickListener(this);
        kuaishouButton.setOnClickListener(this);
        wechatMomentsButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);

        updateShareButtons();
    }

    /**
     * Runs only once, from the constructor, so an app installed while the view exists stays
     * disabled. A disabled button never reaches onClick. The first check disables two buttons
     * because both use the same package.
     */
    private void updateShareButtons() {

        //微信
        if (!AppContextHolder.isPackageInstalled("com.tencent.mm", 16384)) {
            wechatButton.setEnabled(false);
            wechatMomentsButton.setEnabled(false);
        }
        //qq
        if (!AppContextHolder.isPackageInstalled("com.tencent.mobileqq", 16384)) {
            qqButton.setEnabled(false);
        }
        //抖音
        if (!AppContextHolder.isPackageInstalled("com.ss.android.ugc.aweme", 16384)) {
            douyinButton.setEnabled(false);
        }
        //快手
        if (!AppContextHolder.isPackageInstalled("com.smile.gifmaker", 16384)) {
            kuaishouButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // The button id chooses the route: two buttons share directly to a package, one goes
        // through the video share helper, one through a generic file share, one opens a dialog,
        // and one opens a chooser.
        switch (view.getId()) {
            case R.id.share_wx_iv:
                ShareUtil.shareFileToApp(getContext(), new File(filePath), "com.tencent.mm");
                break;
            case R.id.share_qq_iv:
                ShareUtil.shareFileToApp(getContext(), new File(filePath), "com.tencent.mobileqq");
                break;
            case R.id.share_tiktok_iv:
                ShareUtil.shareToTiktok(getContext(), filePath);
                break;
            case R.id.share_ks_iv:
                FileActionUtils.shareFile(getContext(), new File(filePath));
                break;
            case R.id.share_wxpyq_iv:
                showWechatMomentsDialog();
                break;
            case R.id.share_other_iv:
                shareToOthers(filePath);
                break;
        }

    }

    public void setPath(String path) {
        filePath = path;
    }

    private void showWechatMomentsDialog() {
        StatisticsUtil.report("MaterialLocalVideoResultShareBtnClick", "微信朋友圈");
        // The dialog is built on the Activity that getActivity resolves from the view's context.
        ConfirmDialog2 dialog = new ConfirmDialog2(AppContextHolder.getActivity(getContext()));
        dialog.setMessage("已保存视频到相册\n请到朋友圈上传视频来分享哦！");
        dialog.setPositiveButton("去微信分享");
        dialog.setNegativeButton("取消");
        dialog.setButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A which value of 1 is handled as the positive button and launches the app; any
                // other value only dismisses the dialog.
                if (which == 1) {
                    try {
                        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        // Any exception while starting the launch intent shows a long toast asking
                        // the user to open the app by hand.
                        Toast.makeText(getContext(), "请手动打开朋友圈进行分享", Toast.LENGTH_LONG).show();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * 分享到第三方
     */
    protected void shareToOthers(String shareUrl) {
        if (getContext() == null) {
            return;
        }
        // These four packages, the same ones the dedicated buttons target, are passed to
        // ShareChooserHelper together with the intent.
        ArrayList<String> packageNames = new ArrayList<>();
        packageNames.add("com.tencent.mm");
        packageNames.add("com.tencent.mobileqq");
        packageNames.add("com.ss.android.ugc.aweme");
        packageNames.add("com.smile.gifmaker");

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The MIME type depends on FileUtils2.isImage; any file that is not an image is sent as
        // video/mp4.
        if (FileUtils2.isImage(shareUrl)) {
            shareIntent.setType("image/*");
        } else {
            shareIntent.setType("video/mp4");
        }
        // The file is shared as a content URI from FileUtils.getShareUri, and the read grant below
        // lets the receiving app open it.
        Uri imageUri = FileUtils.getShareUri(getContext(), shareUrl);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // setFlags replaces every flag, so it must come before addFlags; the other order would
        // drop the read-permission grant.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ShareChooserHelper.shareToOtherApps(getContext(), shareIntent, packageNames);
    }

}
