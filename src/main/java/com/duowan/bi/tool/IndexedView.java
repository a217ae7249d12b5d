package com.duowan.bi.tool;

import android.app.Activity;

import com.bigger.share.ShareUIListener;
import com.bigger.share.entity.ShareEntity;
import com.bigger.share.entity.ShareResult;
import com.duowan.bi.ebevent.ShareResultEvent;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Hears the share results of a result page: it tells the user how the share went and passes the
 * result on as a ShareResultEvent (0 shared, -1 failed, -2 cancelled). The index names the page
 * in the statistics.
 */
public class IndexedView implements ShareUIListener {
    private final Activity activity;
    private int index;

    public IndexedView(Activity activity) {
        this.activity = activity;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void onShareResult(ShareEntity entity, ShareResult result) {
        if (activity == null || activity.isFinishing() || result == null) {
            return;
        }
        int code;
        switch (result.getResultCode()) {
            case SUCCESS:
                code = 0;
                ToastUtil.showSuccess("分享成功");
                break;
            case CANCEL:
                code = -2;
                ToastUtil.showWarning("分享已取消");
                break;
            default:
                code = -1;
                ToastUtil.showError("分享失败");
                break;
        }
        StatisticsUtil2.onEvent("ShareResult", index + "-" + code);
        EventBus.getDefault().post(new ShareResultEvent(code));
    }
}
