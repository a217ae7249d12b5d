package com.bi.minivideo.main.camera.edit.model;

import com.bi.basesdk.data.ILocalCacheable;
import com.bi.basesdk.http.HttpResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to an effect list request: the categories with their effects (data). It
 * can be kept in the local cache under a key.
 */
public class EffectDataResult extends HttpResult<List<EffectCategory>> implements ILocalCacheable {

    private String cacheKey;

    public EffectDataResult() {
        data = new ArrayList<>();
    }

    @Override
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public void beforeSave() {
    }

    @Override
    public void afterRestore() {
        if (data == null) {
            data = new ArrayList<>();
        }
    }
}
