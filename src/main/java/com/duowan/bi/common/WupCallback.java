/*
 * Base callback for WUP protocol responses that holds its screen weakly and drops responses once
 * that screen is gone. onResponse reads the result code and the typed body for the request class.
 * It calls onNetStart for network data. It then routes to onSuccess, onFailure or onCache
 * according to the code, the body and the data source.
 */
package com.duowan.bi.common;

import android.util.Log;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.BaseFragment;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;
import com.dralavo.commonutil.util.LogUtil;

public abstract class WupCallback<T extends WupRequest<K>, K> implements ProtoCallback {
    private Class<T> clazz;
    /**
     * Weak so a pending request does not keep an Activity or Fragment alive.
     */
    private WeakHolder<?> target;

    public WupCallback(Object target, Class<T> clazz) {
        this.target = new WeakHolder<>(target);
        this.clazz = clazz;
    }

    public Object getTarget() {
        return target.get();
    }

    protected boolean isTargetDestroyed() {
        // A collected target is null, which fails both instanceof checks and counts as destroyed,
        // as does any target that is neither a BaseActivity nor a BaseFragment.
        Object target = getTarget(); // null or destroyed
        if (target instanceof BaseActivity) {
            return ((BaseActivity) target).isDestroyed() || ((BaseActivity) target).isFinishing();
        }
        if (target instanceof BaseFragment) {
            return ((BaseFragment) target).getActivity() == null || ((BaseFragment) target).getContext() == null;
        }
        return true;
    }

    @Override
    public void onResponse(WupResponse wupResp) {
        if (wupResp == null) {
            LogUtil.warn("BiWupProtoCallback", "wupResult is null");
            return;
        }
        if (isTargetDestroyed()) {
            LogUtil.warn("BiWupProtoCallback", "target is destroy");
            return;
        }
        int code = wupResp.getResultCode(clazz);
        Object rsp = wupResp.getResponse(clazz);
        if (wupResp.getDataFrom() == DataFrom.Net) {
            onNetStart();
        }
        // Success needs a non-negative code and a body from either source. Example: code 0 with a
        // null body goes to onFailure when it comes from the network, and to onCache when it comes
        // from the cache.
        if (code >= 0 && rsp != null) {
            onSuccess((K) rsp, wupResp.getDataFrom());
        } else if (wupResp.getDataFrom() == DataFrom.Net) {
            onFailure(code, (K) rsp);
        } else if (wupResp.getDataFrom() == DataFrom.Cache) {
            onCache();
        } else {
            // Failures from any other data source are only logged.
            Log.e("BiWupProtoCallback", "BiWupProtoCallback.onResponse() code=" + code + " rsp=" + rsp);
        }
    }

    abstract public void onNetStart();

    abstract public void onSuccess(K reqWup, DataFrom from);

    abstract public void onFailure(int errCode, K reqWup);

    /**
     * Does nothing by default; override it to react to an unusable cached result.
     */
    public void onCache() {

    }
}
