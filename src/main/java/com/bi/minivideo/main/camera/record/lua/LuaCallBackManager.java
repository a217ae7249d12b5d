package com.bi.minivideo.main.camera.record.lua;

import com.yy.bi.videoeditor.orangefilter.OFEventCallBackManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans the events the Lua of the current effect sends (through the effect's
 * {@link OFEventCallBackManager}) out to the record page's listeners.
 */
public class LuaCallBackManager implements OFEventCallBackManager.OFEventCallBackListener {

    /**
     * Receives every event of the effects this manager is attached to.
     */
    public interface LuaEventListener {
        void onEvent(int effectId, int type, String data);
    }

    private final List<LuaEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(LuaEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LuaEventListener listener) {
        listeners.remove(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    /**
     * A callback manager for the effect with this id, to hand to the effect filter; its events
     * come to this manager's listeners.
     */
    public EffectCallBack createEffectCallBack(int effectId) {
        EffectCallBack manager = new EffectCallBack();
        manager.setEffectID(effectId);
        manager.setListener(this);
        return manager;
    }

    /**
     * A callback manager that also tells which effect id the filter session gave it.
     */
    public static class EffectCallBack extends OFEventCallBackManager {
        private int effectId = -1;

        @Override
        public void setEffectID(int effectID) {
            super.setEffectID(effectID);
            this.effectId = effectID;
        }

        public int getEffectID() {
            return effectId;
        }
    }

    @Override
    public void onEvent(int currentEffect, int type, String data) {
        for (LuaEventListener listener : listeners) {
            listener.onEvent(currentEffect, type, data);
        }
    }
}
