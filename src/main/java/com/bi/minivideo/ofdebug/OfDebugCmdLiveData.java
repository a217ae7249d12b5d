package com.bi.minivideo.ofdebug;

import androidx.lifecycle.MutableLiveData;

/**
 * The reports of the OF debug connection, for the screens that react to them.
 */
public class OfDebugCmdLiveData extends MutableLiveData<OfDebugCmd> {

    public static final OfDebugCmdLiveData instance = new OfDebugCmdLiveData();

    private OfDebugCmdLiveData() {
    }
}
