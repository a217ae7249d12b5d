/*
 * Singleton that builds the effect catalog requests. Each call carries the app version, the os
 * value 2, the device model and a texture-support header; all calls but the game list also send a
 * channel id chosen by environment. Filter and game category ids come from AbTestConfig. Stickers
 * are trimmed to one group by StickerFilter, and magic data goes through CachedFetch so that a
 * failed request can fall back to a cached copy.
 */
package com.bi.minivideo.main.camera.edit.repo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bi.baseapi.uriprovider.Env;
import com.bi.basesdk.SingletonHolder;
import com.bi.basesdk.http.EnvHost;
import com.bi.basesdk.http.EnvHostDefaults;
import com.bi.basesdk.http.HttpParamHelper;
import com.bi.basesdk.http.QuicRepository;
import com.bi.minivideo.abtestconfig.AbTestConfig;
import com.bi.minivideo.main.camera.edit.model.EffectDataResult;
import com.bi.minivideo.main.camera.edit.sticker.data.StickerDataResponse;
import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.ycloud.toolbox.gles.utils.GlesCapabilities;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.MD5Utils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import io.reactivex.Observable;

public class EffectRepository extends QuicRepository<EffectApi> {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SingletonHolder<EffectRepository> instanceHolder = new SingletonHolder<EffectRepository>() {
        @Override
        protected EffectRepository create() {
            return new EffectRepository();
        }
    };

    /**
     * Empty until the first getTextureSupport call fills it. The value is then kept for the life
     * of the singleton, so later preference changes have no effect until it is recreated.
     */
    private String cachedTextureSupport = "";

    private String getCommonParams() {
        return HttpParamHelper.getVersion();
    }

    private String getAppId() {
        if (Env.Product == env) {
            return "YOUR_PRODUCT_APP_ID";
        }
        return "YOUR_TEST_APP_ID";
    }

    private String getDeviceModel() {
        return Build.MODEL;
    }

    private String getTextureSupport() {
        if (!TextUtils.isEmpty(cachedTextureSupport)) {
            return cachedTextureSupport;
        }
        CommonPref pref = CommonPref.instance();
        String textureSupport = pref.getString("debug_support_texture");
        // A stored debug override is used only in debuggable builds; otherwise the list is built
        // from GPU capabilities.
        if (BasicConfig.getInstance().isDebuggable() && !TextUtils.isEmpty(textureSupport)) {
            cachedTextureSupport = textureSupport;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("normal");
            sb.append(',');
            sb.append("rgba4444");
            Context context = BasicConfig.getInstance().getAppContext();
            // Stays 0 when there is no app context, which leaves only the two base formats.
            int textureFormats = 0;
            if (context != null) {
                textureFormats = GlesCapabilities.getSupportedTextureFormats(context);
            }

            // Each set bit adds one format: textureFormats 6 gives normal,rgba4444,etc1,etc2, and
            // 2 gives normal,rgba4444,etc1.
            if ((textureFormats & 2) > 0) {
                sb.append(',');
                sb.append("etc1");
            }

            if ((textureFormats & 4) > 0) {
                sb.append(',');
                sb.append("etc2");
            }

            cachedTextureSupport = sb.toString();
        }
        return cachedTextureSupport;
    }

    /**
     * Read each time devHost or productHost is called, and true when the preference is unset.
     */
    private boolean isGovoServerEnabled() {
        return CommonPref.instance().getBoolean("use_govo_server", true);
    }

    @Override
    protected EnvHost getEnvHost() {
        return new EnvHost() {
            @Override
            public String host() {
                return EnvHostDefaults.host(this);
            }

            @Override
            public String quicHost() {
                return EnvHostDefaults.quicHost(this);
            }

            @Override
            public String devHost() {
                return isGovoServerEnabled() ? "http://api-test-a.example/":"http://api-test-b.example/";
            }

            @Override
            public String preHost() {
                // The pre-release environment reuses the product host.
                return productHost();
            }

            @Override
            public String productHost() {
                return isGovoServerEnabled() ? "http://api-a.example/":"http://api-b.example/";
            }
        };
    }


    @Override
    protected Class<EffectApi> getType() {
        return EffectApi.class;
    }

    public static EffectRepository getInstance() {
        return instanceHolder.get();
    }

    private EffectRepository() {
    }

    public Observable<EffectDataResult> loadFilterList() {
        return api.getFilterData(getAppId(), getCommonParams(), 2, getDeviceModel(), AbTestConfig.INSTANCE.getFilterCategoryId(), getTextureSupport());
    }

    public Observable<GameData> loadGameList() {
        return api.getGameListData(getCommonParams(), 2, getDeviceModel(), AbTestConfig.INSTANCE.getGameCategoryId(), getTextureSupport());
    }

    /**
     * 目前只能加载贴图，且只可能是一个分组的贴图
     */
    public Observable<StickerDataResponse> loadStickers() {
        // Uses a fixed address and category 0 rather than an A/B category, and the response is
        // trimmed to a single sticker group before it reaches subscribers.
        return api.getStickerData("http://api-a.example/decal/common", getAppId(), getCommonParams(), 2, getDeviceModel(), 0, getTextureSupport())
                .map(StickerFilter.instance);
    }

    public Observable<EffectDataResult> loadMagicData(final String url, final int categoryId) {
        // The cache key is an MD5 hash of the url, so each distinct url gets its own cache entry.
        return new CachedFetch<EffectDataResult>(String.format("magic_data_%s", MD5Utils.getMD5String(url)), EffectDataResult.class) {
            @Override
            protected Observable<EffectDataResult> fetchRemote() {
                MLog.info("EffectDataRepository", "loadFromRemote");
                return api.getMagicData(url, getAppId(), getCommonParams(), 2, getDeviceModel(), categoryId, getTextureSupport());
            }
        }.observe();
    }

}
