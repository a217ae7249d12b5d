/*
 * Handles the channel picked in the share dialog. The first two packages receive the video file
 * directly and set shareLaunched, so the page refreshes share status after returning. A third
 * package gets the file through FileActionUtils. The two link actions need a web URL, which
 * client-made videos obtain by uploading first. Any other choice goes straight to shareToPlatform,
 * and an empty choice does nothing.
 */
package com.duowan.bi.tool;

import android.content.ActivityNotFoundException;
import android.text.TextUtils;

import com.duowan.bi.utils.FileActionUtils;
import com.duowan.bi.utils.ShareUtil;
import com.duowan.bi.utils.uploader.GetShareVideoURLTask;
import com.duowan.bi.view.ToastUtil;
import com.dralavo.commonutil.util.Method;

/**
 * 分享渠道选择回调
 */
class ShareCallback implements Method.Func1<String, Void> {
    final MaterialEditVideoResultActivity activity;

    ShareCallback(MaterialEditVideoResultActivity activity) {
        this.activity = activity;
    }

    public Void invoke(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            if ("com.tencent.mm".equals(packageName) || "com.tencent.mobileqq".equals(packageName)) {
                try {
                    ShareUtil.shareVideo(activity, activity.videoFile, packageName);
                    activity.shareLaunched = true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastUtil.showError("启动失败！");
                }
            } else if ("com.smile.gifmaker".equals(packageName)) {
                FileActionUtils.shareVideoFile(activity, activity.videoFile);
            } else if ("link_qzone_share".equals(packageName) || "link_moment_share".equals(packageName)) {
                // Client edits have no share URL yet: the file is uploaded behind a loading text,
                // and ShareUrlCallback carries the same action on to the share.
                if (activity.clientEdit) {
                    activity.showLoadingText("分享中...");
                    new GetShareVideoURLTask(activity.biId, activity.videoFile).start(new ShareUrlCallback(this, packageName));
                } else {
                    activity.shareToPlatform(packageName);
                }
            } else {
                activity.shareToPlatform(packageName);
            }
        }
        return null;
    }
}
