package com.duowan.bi.biz.discovery.other;

/**
 * A community page that decides how the community tab button looks: 11 asks for the refresh look
 * when the page's end-of-new-moments mark has been reached, 10 for the plain look.
 */
public interface NotifyShouldCheckDiscoveryTabState {
    void onShouldCheckDiscoveryTabState(int state);
}
