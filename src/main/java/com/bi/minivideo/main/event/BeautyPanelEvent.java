package com.bi.minivideo.main.event;

import tv.athena.core.sly.SlyMessage;

/**
 * A panel over the record page (beauty, games, guide) closed; with showWithAnim the page brings
 * its views back with an animation of its own, else at once.
 */
public class BeautyPanelEvent implements SlyMessage {
    private final boolean showWithAnim;

    public BeautyPanelEvent(boolean showWithAnim) {
        this.showWithAnim = showWithAnim;
    }

    public boolean isShowWithAnim() {
        return showWithAnim;
    }
}
