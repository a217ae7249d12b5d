// Stand-in for the share SDK (not served): QQ and WeChat are never installed here, so a share answers FAIL to its listeners.
package com.bigger.share;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bigger.share.entity.ShareEntity;
import com.bigger.share.entity.ShareResult;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();

    private final List<ShareUIListener> listeners = new CopyOnWriteArrayList<>();
    private final Tencent tencent = Tencent.createInstance("", null);
    private final IWXAPI wxApi = req -> false;

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public boolean isQQInstalled() {
        return false;
    }

    public boolean isWeChatInstalled() {
        return false;
    }

    public Tencent getTencent() {
        return tencent;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public void addShareUIListener(ShareUIListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeShareUIListener(ShareUIListener listener) {
        listeners.remove(listener);
    }

    /** No app to share to: the share fails, and the given listener and the registered ones hear so on the main thread. */
    public void share(Context context, ShareEntity entity, ShareUIListener listener) {
        List<ShareUIListener> targets = new ArrayList<>(listeners);
        if (listener != null && !targets.contains(listener)) {
            targets.add(listener);
        }
        ShareResult result = new ShareResult(ShareResult.ResultCode.FAIL);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ShareUIListener target : targets) {
                target.onShareResult(entity, result);
            }
        });
    }

    /** No share activity is ever started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
