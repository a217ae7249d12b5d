/*
 * Takes the target picked in the dubbing result's share dialog and dispatches it. Two messaging
 * apps get the video file directly, and one target gets it through FileActionUtils. The zone and
 * moments link targets first fetch a share URL asynchronously through GetShareVideoURLTask. The
 * app's own target posts in-app through prepareShare, and the short-video target uses
 * TikTokShareHelper with the material's subject. Any other or empty value is ignored, and invoke
 * always returns null.
 */
package com.duowan.bi.tool;

import android.content.ActivityNotFoundException;
import android.text.TextUtils;

import com.duowan.bi.share.TikTokShareHelper;
import com.duowan.bi.utils.FileActionUtils;
import com.duowan.bi.utils.ShareUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.uploader.GetShareVideoURLTask;
import com.duowan.bi.view.ToastUtil;
import com.dralavo.commonutil.util.Method;

class ShareTargetHandler implements Method.Func1<String, Void> {
    final MaterialDubbingEditResultFragment fragment;

    ShareTargetHandler(MaterialDubbingEditResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Void invoke(String shareType) {
        if (!TextUtils.isEmpty(shareType)) {
            // sharedToApp is set and the event reported only if the app launched. A missing app
            // shows an error toast instead.
            if ("com.tencent.mm".equals(shareType) || "com.tencent.mobileqq".equals(shareType)) {
                try {
                    ShareUtil.shareVideoToApp(fragment.getActivity(), fragment.videoFile, shareType);
                    fragment.sharedToApp = true;
                    StatisticsUtil2.reportEvent(fragment.getActivity(), "ZBShareDubbingEvent", "com.tencent.mobileqq".equals(shareType) ? "QQ" : "微信");
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastUtil.showError("启动分享应用失败！");
                }
            } else if ("com.smile.gifmaker".equals(shareType)) {
                FileActionUtils.shareVideo(fragment.getActivity(), fragment.videoFile);
            } else if ("link_qzone_share".equals(shareType) || "link_moment_share".equals(shareType)) {
                // The dialog stays up until ShareSuccessTask or ShareFailTask hides it on the UI
                // thread.
                fragment.showProgressDialog("分享中...");
                new GetShareVideoURLTask(fragment.materialItem.bi_id, fragment.videoFile)
                        .execute(new ShareUrlCallback(this, shareType));
            } else if ("com.douwan.bi".equals(shareType)) {
                // Runs the save steps if they are still pending, then posts the video in-app.
                fragment.prepareShare();
                StatisticsUtil2.onEvent("matrialSaveAndSendToSocialClick");
            } else if ("com.ss.android.ugc.aweme".equals(shareType)) {
                // Nothing happens, not even a toast, when the material has no bi_ext.
                if (fragment.materialItem.bi_ext != null) {
                    TikTokShareHelper.shareVideo(fragment.getContext(), fragment.videoFile.getAbsolutePath(),
                            fragment.materialItem.bi_ext.getDy_subject());
                    StatisticsUtil2.reportEvent(fragment.getActivity(), "ZBShareDubbingEvent", "抖音");
                }
            }
        }
        return null;
    }
}
