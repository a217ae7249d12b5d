package com.yy.bi.videoeditor.orangefilter;

/**
 * An event an OrangeFilter effect sends back while it plays, with the effect's JSON data.
 */
public interface OFEventCallback {
    // the effect reports its game data (score and the like), returned with the exported video
    int OFEventCallBack_OF_GAME_DATA = 1;

    void onEvent(int type, String data);
}
