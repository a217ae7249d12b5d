// Stand-in for the share SDK (not served): QQ and WeChat are never installed here, so a share answers FAIL to its listeners.
package com.bigger.share;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bigger.share.entity.ShareEntity;
import com.bigger.share.entity.ShareResult;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.utils.ILog;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();

    private final List<ShareUIListener> listeners = new CopyOnWriteArrayList<>();
    private final Tencent tencent = Tencent.createInstance("", null);
    // WeChat is not installed here: the API registers nothing and sends nothing.
    private final IWXAPI wxApi = new IWXAPI() {
        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean registerApp(String appId, long flags) {
            return false;
        }

        @Override
        public void unregisterApp() {
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean openWXApp() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean sendResp(BaseResp resp) {
            return false;
        }

        @Override
        public void detach() {
        }

        @Override
        public void setLogImpl(ILog log) {
        }
    };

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
