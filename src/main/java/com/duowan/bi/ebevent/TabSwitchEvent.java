package com.duowan.bi.ebevent;

/**
 * Asks the main screen to update the tab with this tag.
 */
public class TabSwitchEvent {
    public final String tabTag;

    public TabSwitchEvent(String tabTag) {
        this.tabTag = tabTag;
    }
}
