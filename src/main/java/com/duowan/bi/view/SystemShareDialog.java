/*
 * Wraps a share dialog with one entry per share target, all wired to a single click listener. The
 * constructor inflates the layout, sets the width, records which target apps are installed and
 * enables or hides entries to match. On a tap it first records a statistics event, then passes a
 * target key to shareCallback. The moment and zone entries also upload the title and content. The
 * dialog then dismisses. A tap on a target whose app is missing shows a toast and leaves the
 * dialog open.
 */
package com.duowan.bi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bigger.share.ShareManager;
import com.duowan.bi.R;
import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.proto.VideoShareUploadRequest;
import com.duowan.bi.utils.FileActionUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.ShareUtil;
import com.funbox.lang.wup.CachePolicy;
import com.dralavo.commonutil.util.Method;

/**
 * 系统分享
 */
public class SystemShareDialog implements BiDialogInterface {
    private Activity hostActivity;
    private Dialog dialog;
    private View weixinFriendLayout;
    private View qqFriendLayout;
    private View weixinMomentLayout;
    private TextView weixinMomentText;
    private View qqZoneLayout;
    private View ksLayout;
    private View biCommunityLayout;
    /**
     * The installed flags are read once in the constructor and not refreshed while the dialog
     * exists.
     */
    private boolean qqInstalled = false;
    private boolean weixinInstalled = false;
    private boolean kuaishouInstalled = false;
    private View douyinLayout;
    private String shareTitle;
    private String shareContent;

    /**
     * Stays 0 unless the four-argument constructor is used. It only gates the statistics event.
     */
    private int shareFrom;

    /**
     * Receives a package name or a link-share key for the chosen target. The returned Void is
     * ignored.
     */
    private Method.Func1<String, Void> shareCallback;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The event is recorded before the installed check, so a tap on a missing app is still
            // counted.
            reportShareEvent(v.getId());

            switch (v.getId()) {
                case R.id.weixin_friend_ll:    //微信好友
                    if (!weixinInstalled) {
                        ToastUtil.showToast("未安装微信");
                        // Returning here skips the dismiss at the end, so the user can pick
                        // another target.
                        return;
                    } else {
                        if (shareCallback != null) {
                            shareCallback.invoke("com.tencent.mm");
                        }
                    }
                    break;
                case R.id.qq_friend_ll://QQ好友
                    if (!qqInstalled) {
                        ToastUtil.showToast("未安装QQ");
                        return;
                    } else {
                        if (shareCallback != null) {
                            shareCallback.invoke("com.tencent.mobileqq");
                        }
                    }
                    break;
                case R.id.weixin_moment_ll:  //微信朋友圈
                    if (!weixinInstalled) {
                        ToastUtil.showToast("未安装微信");
                        return;
                    } else {
                        if (shareCallback != null) {
                            shareCallback.invoke("link_moment_share");
                        }

                        // The upload runs after the callback and only for the moment and zone
                        // entries.
                        sendShareRequest(shareTitle, shareContent);
                    }

                    break;
                case R.id.qq_zone_ll:  // QQ空间
                    if (!qqInstalled) {
                        ToastUtil.showToast("未安装QQ");
                        return;
                    } else {
                        if (shareCallback != null) {
                            shareCallback.invoke("link_qzone_share");
                        }

                        sendShareRequest(shareTitle, shareContent);
                    }
                    break;
                case R.id.ks_ll: // 快手
                    if (!kuaishouInstalled) {
                        ToastUtil.showToast("未安装快手");
                        return;
                    } else {
                        shareCallback.invoke("com.smile.gifmaker");
                    }
                    break;
                // The community and douyin entries have no installed check and always invoke the
                // callback and dismiss.
                case R.id.bi_community_ll:
                    if (shareCallback != null) {
                        shareCallback.invoke("com.douwan.bi");
                    }
                    break;

                case R.id.dou_yin_ll:
                    if (shareCallback != null) {
                        shareCallback.invoke("com.ss.android.ugc.aweme");
                    }
                    break;
            }
            // Reached by every path that did not return early, including ids not listed above.
            SystemShareDialog.this.dismiss();
        }
    };

    private void reportShareEvent(int id) {
        // kind stays null for any other id, so no event is sent.
        String kind = null;
        switch (id) {
            case R.id.weixin_friend_ll:    //微信好友
                kind = "wx";
                break;
            case R.id.qq_friend_ll://QQ好友
                kind = "qq";
                break;
            case R.id.weixin_moment_ll:  //微信朋友圈
                kind = "wxmoment";
                break;
            case R.id.qq_zone_ll:  // QQ空间
                kind = "qq_zone";
                break;
            case R.id.ks_ll: // 快手
                kind = "kuaishou";
                break;
            case R.id.bi_community_ll:
                kind = "bi_community";
                break;
            case R.id.dou_yin_ll: // 抖音
                kind = "douyin";
                break;

        }

        // Events are sent only when the dialog was opened from the video material result.
        if (ShareEntity.SHARE_FROM_VIDEO_MATERIAL_RESULT == shareFrom) {
            if (kind != null)
                StatisticsUtil2.onEvent("VideoMaterialShareEvent", kind);
        }
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void show() {
        // A null or finishing activity is skipped, so show() then does nothing.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Title and content are set after the chained constructor builds the view. They are read only
     * at click time.
     */
    public SystemShareDialog(Activity context, String title, String content) {
        this(context);
        shareTitle = title;
        shareContent = content;
    }

    /**
     * Chains to the three-argument constructor, which chains to the one-argument constructor.
     */
    public SystemShareDialog(Activity context, String title, String content, int shareFrom) {
        this(context, title, content);
        this.shareFrom = shareFrom;
    }

    public SystemShareDialog(Activity hostActivity) {
        this.hostActivity = hostActivity;
        dialog = new Dialog(hostActivity, R.style.bi_dialog);
        dialog.setContentView(R.layout.bi_system_share_dialog_layout);

        // Unlike BiProgressDialog, an outside touch closes this dialog.
        dialog.setCanceledOnTouchOutside(true);

        boolean landspace = hostActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        DisplayMetrics dm = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is half the screen in landscape and 95% in portrait. Example: 1080px portrait
        // gives 1026px.
        params.width = (int) (dm.widthPixels * (landspace ? 0.5 : 0.95));
        dialog.getWindow().setAttributes(params);

        weixinFriendLayout = dialog.findViewById(R.id.weixin_friend_ll);
        qqFriendLayout = dialog.findViewById(R.id.qq_friend_ll);
        weixinMomentLayout = dialog.findViewById(R.id.weixin_moment_ll);
        weixinMomentText = (TextView) dialog.findViewById(R.id.weixin_moment_tv);
        qqZoneLayout = dialog.findViewById(R.id.qq_zone_ll);
        ksLayout = dialog.findViewById(R.id.ks_ll);

        biCommunityLayout = dialog.findViewById(R.id.bi_community_ll);

        douyinLayout = dialog.findViewById(R.id.dou_yin_ll);

        weixinFriendLayout.setOnClickListener(clickListener);
        qqFriendLayout.setOnClickListener(clickListener);
        weixinMomentLayout.setOnClickListener(clickListener);
        qqZoneLayout.setOnClickListener(clickListener);
        ksLayout.setOnClickListener(clickListener);
        biCommunityLayout.setOnClickListener(clickListener);
        douyinLayout.setOnClickListener(clickListener);

        qqInstalled = ShareManager.getInstance().isQQInstalled();
        weixinInstalled = ShareManager.getInstance().isWeChatInstalled();
        kuaishouInstalled = FileActionUtils.isKuaishouInstalled();

        // Only the icons are disabled. The enclosing layouts stay clickable, so taps still reach
        // the listener and its toast.
        dialog.findViewById(R.id.weixin_friend_iv).setEnabled(weixinInstalled);
        dialog.findViewById(R.id.weixin_moment_iv).setEnabled(weixinInstalled);
        dialog.findViewById(R.id.qq_friend_iv).setEnabled(qqInstalled);
        dialog.findViewById(R.id.qq_zone_iv).setEnabled(qqInstalled);
        dialog.findViewById(R.id.ks_iv).setEnabled(kuaishouInstalled);
        dialog.findViewById(R.id.dou_yin_ll).setEnabled(ShareUtil.isDouyinInstalled());

        // The ks entry is hidden outright when its app is missing, while the other targets stay
        // visible.
        ksLayout.setVisibility(kuaishouInstalled ? View.VISIBLE : View.GONE);

    }

    /**
     * The first branch wins: screenType > 0 on API 18+ only relabels the entry. Otherwise isState
     * disables the moment, zone and community entries, and a disabled view's click listener does
     * not fire. If neither holds, the plain label is restored.
     */
    public void updateMomentState(int screenType, boolean isState) {
        if (screenType > 0 && Build.VERSION.SDK_INT >= 18) {
            weixinMomentText.setText("朋友圈\n（小视频）");
        } else if (isState) {
            weixinMomentLayout.setEnabled(false);
            qqZoneLayout.setEnabled(false);
            biCommunityLayout.setEnabled(false);
        } else {
            weixinMomentText.setText("朋友圈");
        }
    }

    /**
     * 设置BI分享渠道展示
     */
    public void setBiCommunityVisibility(int visibility) {
        // This variant takes a raw View visibility constant and tolerates a missing view.
        if (biCommunityLayout != null) {
            biCommunityLayout.setVisibility(visibility);
        }
    }

    /**
     * 显示或隐藏BI社区分享入口
     */
    public void setBiCommunityShown(boolean isShow) {
        // Maps the flag to VISIBLE or GONE, so a hidden entry takes no space.
        if (isShow) {
            biCommunityLayout.setVisibility(View.VISIBLE);
        } else {
            biCommunityLayout.setVisibility(View.GONE);
        }
    }

    public void setDouyinVisible(boolean visible) {
        // Overrides only visibility. The enabled state set in the constructor stays unchanged.
        if (visible) {
            douyinLayout.setVisibility(View.VISIBLE);
        } else {
            douyinLayout.setVisibility(View.GONE);
        }
    }

    private void sendShareRequest(String shareTitle, String shareContent) {

        // Null or empty content skips the upload; the title may be empty. The request uses
        // CachePolicy.ONLY_NET.
        if (!TextUtils.isEmpty(shareContent)) {
            VideoShareUploadRequest request = new VideoShareUploadRequest(shareTitle, shareContent);
            ProtoRequest.create(hashCode(), request).execute(CachePolicy.ONLY_NET, null);
        }
    }

    /**
     * Set this before the dialog is shown, or taps only report events and dismiss.
     */
    public void setShareCallback(Method.Func1<String, Void> shareCallback) {
        this.shareCallback = shareCallback;
    }

}
