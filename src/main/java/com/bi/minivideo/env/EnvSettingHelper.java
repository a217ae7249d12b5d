/*
 * Gives access to environment settings. The URI environment is read and written through
 * EnvUriSetting, and two debug-only flags are kept in CommonPref under fixed keys. In a
 * non-debuggable build, both flag getters return false and both setters do nothing. getInstance
 * lazily creates one shared instance under the class lock.
 */
package com.bi.minivideo.env;

import com.bi.baseapi.uriprovider.Env;
import com.bi.basesdk.EnvUriSetting;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

public class EnvSettingHelper {


    static EnvSettingHelper instance;

    public static EnvSettingHelper getInstance() {
        synchronized (EnvSettingHelper.class) {
            // Since instance is declared as EnvSettingHelper, the instanceof test fails only when
            // it is null; the inner lock is the same reentrant class lock, and every call takes
            // it.
            if ((instance == null) || !(instance instanceof EnvSettingHelper)) {
                synchronized (EnvSettingHelper.class) {
                    instance = new EnvSettingHelper();
                }
            }
        }
        return instance;
    }

    public Env getUriSetting() {
        return EnvUriSetting.getUriSetting();
    }

    public void setUriSetting(Env ut) {
        EnvUriSetting.setUriSetting(ut);
    }


    public boolean isShowMetaInfoSettings() {
        boolean result = false;
        if (BasicConfig.getInstance().isDebuggable()) {
            // A flag that was never stored reads as false.
            result = CommonPref.instance().getBoolean("PREF_METAINFO_SHOW_SETTINGS", false);
            MLog.error("Env", "getSvcSetting ordinal=" + result);
        }
        return result;
    }

    public void setShowMetaInfoSettings(boolean isShow) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.instance().putBoolean("PREF_METAINFO_SHOW_SETTINGS", isShow);
        }
    }

    public boolean isShowPlayBufferSettings() {
        boolean result = false;
        if (BasicConfig.getInstance().isDebuggable()) {
            result = CommonPref.instance().getBoolean("PREF_PLAYBUFFER_SHOW_SETTINGS", false);
            MLog.error("Env", "getSvcSetting ordinal=" + result);
        }
        return result;
    }

    public void setShowPlayBufferSettings(boolean isShow) {
        if (BasicConfig.getInstance().isDebuggable()) {
            CommonPref.instance().putBoolean("PREF_PLAYBUFFER_SHOW_SETTINGS", isShow);
        }
    }


    public enum SvcSetting {Dev, Product}

}
