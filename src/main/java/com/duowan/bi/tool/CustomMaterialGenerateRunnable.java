/*
 * Asks the material's server for a picture built from the form, and delivers the result through
 * succeed or fail. run sends one MaterialGenerateRequest built from the material's bi_id, the form
 * map and the material's server, then sorts the response into success or one of three failure
 * texts. Both outcomes post to the UI thread and read the callback field only there. setCallback
 * can therefore be called any time before the result arrives; a null callback drops the result.
 */
package com.duowan.bi.tool;

import android.text.TextUtils;

import com.duowan.bi.entity.GetImageRsp;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.MaterialGenerateRequest;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;

import java.util.HashMap;

/**
 * Makes the picture of a custom material from its filled-in form (pictures already uploaded) on
 * the material's server, and tells the callback, on the main thread, the picture's url or why it
 * failed.
 */
public class CustomMaterialGenerateRunnable implements Runnable {

    public interface Callback {
        void onFailed(String msg);

        void onSuccess(String imageUrl);
    }

    private final MaterialItem material;
    private final HashMap<String, String> formData;
    private Callback callback;

    public CustomMaterialGenerateRunnable(MaterialItem material, HashMap<String, String> formData) {
        this.material = material;
        this.formData = formData;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Missing input fails at once without a request, still reported on the UI thread.
        if (material == null || formData == null) {
            fail("素材数据错误");
            return;
        }
        MaterialGenerateRequest request = new MaterialGenerateRequest(material.bi_id, formData, material.server);
        ProtoRequest.create(hashCode(), request).execute(CachePolicy.ONLY_NET, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                GetImageRsp rsp = response.getResponse(MaterialGenerateRequest.class);
                // Success needs both a non-negative code and a non-empty url; code 0 with an empty
                // url falls through to the failure branches.
                if (rsp != null && rsp.code >= 0 && !TextUtils.isEmpty(rsp.url)) {
                    succeed(rsp.url);
                } else if (rsp != null && !TextUtils.isEmpty(rsp.key)) {
                    fail(rsp.key);
                } else if (rsp != null) {
                    // For example code -3 with msg "busy" gives "生成失败(-3)，busy"; with an empty msg
                    // it gives "生成失败(-3)".
                    fail("生成失败(" + rsp.code + ")" + (TextUtils.isEmpty(rsp.msg) ? "" : "，" + rsp.msg));
                } else {
                    // No parsed response, so the response's own resultCode is reported instead.
                    fail("生成失败(" + response.resultCode + ")");
                }
            }
        });
    }

    /**
     * Runs whether or not run was called on the UI thread, so callbacks may touch views.
     */
    private void succeed(final String url) {
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(url);
                }
            }
        });
    }

    private void fail(final String msg) {
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(msg);
                }
            }
        });
    }
}
