/*
 * Routes the target string picked in the result fragment's share dialog. Two fixed package names
 * get the video file shared directly, and a third goes through FileActionUtils. The link targets
 * either share the server link or, for client-generated videos, first run GetShareVideoURLTask.
 * The app's own target calls saveAndShare, and any other string goes to shareToTarget.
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

/**
 * Holds the fragment and reads and writes its package-private fields, so it must only be used
 * while that fragment is alive.
 */
class ShareTargetCallback implements Method.Func1<String, Void> {
    final MaterialEditVideoResultFragment fragment;

    ShareTargetCallback(MaterialEditVideoResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Void invoke(final String resolveInfo) {
        // An empty or null target does nothing and returns null, like every other branch.
        if (!TextUtils.isEmpty(resolveInfo)) {
            if ("com.tencent.mm".equals(resolveInfo) || "com.tencent.mobileqq".equals(resolveInfo)) {
                try {
                    ShareUtil.shareVideoFile(fragment.getActivity(), fragment.videoFile, resolveInfo);
                    // Set only when the share intent starts, so the fragment's onStop schedules a
                    // refresh only after a real hand-off.
                    fragment.sentToWallpaper = true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastUtil.showError("启动失败！");
                }
            } else if ("com.smile.gifmaker".equals(resolveInfo)) {
                FileActionUtils.shareToKuaishou(fragment.getActivity(), fragment.videoFile);
            } else if ("link_qzone_share".equals(resolveInfo) || "link_moment_share".equals(resolveInfo)) {
                // A client-generated video has no server share URL, so it is uploaded first and
                // ShareUrlCallback receives the result along with the target.
                if (fragment.clientEdit) {
                    fragment.showProgressDialog("分享中...");
                    new GetShareVideoURLTask(fragment.materialId, fragment.videoFile).start(
                            new ShareUrlCallback(this, resolveInfo));
                } else {
                    fragment.shareToTarget(resolveInfo);
                }
            } else if ("com.douwan.bi".equals(resolveInfo)) {
                // Saves, browses and shares in the fragment, or downloads first with tag 1.
                fragment.saveAndShare();
                StatisticsUtil2.onEvent("matrialSaveAndSendToSocialClick");
            } else if("com.ss.android.ugc.aweme".equals(resolveInfo) && fragment.materialItem.bi_ext != null){
                TikTokShareHelper.shareVideo(fragment.getContext(),fragment.videoFile.getAbsolutePath(),fragment.materialItem.bi_ext.getDy_subject());
            } else {
                // Any other target, including unknown ones, shares the link; an empty shareUrl
                // makes this a silent no-op.
                fragment.shareToTarget(resolveInfo);
            }
        }
        return null;
    }
}
