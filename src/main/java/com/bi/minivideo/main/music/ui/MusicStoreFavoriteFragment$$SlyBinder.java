/*
 * Dispatches Sly bus messages to a MusicStoreFavoriteFragment. messages() registers six event
 * classes: favorite-list results and errors, download state, login, play state and info state.
 * handlerMessage forwards each payload to the fragment handler for its class. The instanceof chain
 * in handlerMessage decides which handler runs, not the order of the list.
 */
package com.bi.minivideo.main.music.ui;

import android.os.Message;

import com.bi.baseapi.user.LoginEvent;
import com.bi.minivideo.main.event.MusicDownloadStateEvent;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;
import com.bi.minivideo.main.event.MusicStoreInfoErrorEvent;
import com.bi.minivideo.main.event.MusicStoreInfoEvent;

import java.util.ArrayList;

public class MusicStoreFavoriteFragment$$SlyBinder implements tv.athena.core.sly.SlyBridge.IMessageHandler {
    private MusicStoreFavoriteFragment target;
    private tv.athena.core.sly.SlyBridge messageDispatcher;


    MusicStoreFavoriteFragment$$SlyBinder(MusicStoreFavoriteFragment target, tv.athena.core.sly.SlyBridge messageDispatcher) {
        this.target = target;
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public ArrayList<tv.athena.core.sly.SlyBridge.MessageEntry> messages() {
        // All six entries use the same flags and 0L. A new event for the fragment needs both an
        // entry in this list and a matching branch in handlerMessage below.
        ArrayList<tv.athena.core.sly.SlyBridge.MessageEntry> sparseArray = new ArrayList<>();
        sparseArray.add(new tv.athena.core.sly.SlyBridge.MessageEntry(MusicStoreInfoEvent.class, true, false, 0L));
        sparseArray.add(new tv.athena.core.sly.SlyBridge.MessageEntry(MusicDownloadStateEvent.class, true, false, 0L));
        sparseArray.add(new tv.athena.core.sly.SlyBridge.MessageEntry(MusicStoreInfoErrorEvent.class, true, false, 0L));
        sparseArray.add(new tv.athena.core.sly.SlyBridge.MessageEntry(LoginEvent.class, true, false, 0L));
        sparseArray.add(new tv.athena.core.sly.SlyBridge.MessageEntry(MusicPlayStateEvent.class, true, false, 0L));
        sparseArray.add(new tv.athena.core.sly.SlyBridge.MessageEntry(MusicInfoStateEvent.class, true, false, 0L));
        return sparseArray;
    }

    @Override
    public void handlerMessage(Message msg) {
        // A plain chain of ifs: every branch whose type matches the payload runs, and a payload of
        // an unlisted class triggers no call.
        if (msg.obj instanceof MusicStoreInfoEvent) {
            target.onRequestMusicStoreInfoData((MusicStoreInfoEvent) msg.obj);
        }
        if (msg.obj instanceof MusicDownloadStateEvent) {
            target.refreshMusicDownloadState((MusicDownloadStateEvent) msg.obj);
        }
        if (msg.obj instanceof MusicStoreInfoErrorEvent) {
            target.onRequestMusicStoreInfoDataError((MusicStoreInfoErrorEvent) msg.obj);
        }
        if (msg.obj instanceof LoginEvent) {
            target.onLoginSuccess((LoginEvent) msg.obj);
        }
        if (msg.obj instanceof MusicPlayStateEvent) {
            target.resetMusicPlayState((MusicPlayStateEvent) msg.obj);
        }
        if (msg.obj instanceof MusicInfoStateEvent) {
            target.refreshMuiscInfoState((MusicInfoStateEvent) msg.obj);
        }
    }
}
