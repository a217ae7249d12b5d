package com.bi.minivideo.main.camera.edit.model;

/**
 * One effect applied to a stretch of the edited video (startPoint..endPoint, ms): the effect
 * item, the ids of its effect and parameter in the filter session, its sound, and the panel
 * (iconId, tabIndex) it was chosen in.
 */
public class EffectSession {
    public int sessionId;
    public int effectId = -1;
    public int paramId = -1;
    public int audioId = -1;
    public int iconId;
    public int tabIndex;
    public int startPoint;
    public int endPoint;
    public LocalEffectItem item;
    public String resultJson;
}
