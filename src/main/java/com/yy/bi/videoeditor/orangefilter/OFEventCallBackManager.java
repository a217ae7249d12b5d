package com.yy.bi.videoeditor.orangefilter;

/**
 * Handed to an effect filter (filter parameter 16): passes the events of that effect on to the
 * listener, tagged with the effect's id.
 */
public class OFEventCallBackManager implements OFEventCallback {

    public interface OFEventCallBackListener {
        void onEvent(int currentEffect, int type, String data);
    }

    private int effectID;
    private OFEventCallBackListener listener;

    public void setEffectID(int effectID) {
        this.effectID = effectID;
    }

    public void setListener(OFEventCallBackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(int type, String data) {
        OFEventCallBackListener l = listener;
        if (l != null) {
            l.onEvent(effectID, type, data);
        }
    }
}
