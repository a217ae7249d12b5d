/*
 * Routes MusicInfoEvent messages to a MusicClipCompoent. messages() registers that one event type
 * with the dispatcher, and each Message delivered later reaches handlerMessage, which forwards the
 * event to the target's playMusicRefresh.
 */
package com.bi.minivideo.main.music.ui;

import android.os.Message;

import com.bi.minivideo.main.event.MusicInfoEvent;

import java.util.ArrayList;

public class MusicClipCompoent$$SlyBinder implements tv.athena.core.sly.SlyBridge.IMessageHandler
{


  private MusicClipCompoent target;
  private tv.athena.core.sly.SlyBridge messageDispatcher;

  MusicClipCompoent$$SlyBinder(MusicClipCompoent t, tv.athena.core.sly.SlyBridge dispatcher) {
    target = t;
    messageDispatcher = dispatcher;
  }

  @Override
  public ArrayList<tv.athena.core.sly.SlyBridge.MessageEntry> messages() {
    ArrayList<tv.athena.core.sly.SlyBridge.MessageEntry> list = new ArrayList<tv.athena.core.sly.SlyBridge.MessageEntry>();
    list.add(new tv.athena.core.sly.SlyBridge.MessageEntry(MusicInfoEvent.class, false, true, 0L));
    return list;
  }

  @Override
  public void handlerMessage(Message message) {
    // Payloads of any other type, and a null obj, are ignored because instanceof is false for
    // them.
    if (message.obj instanceof MusicInfoEvent) {
      target.playMusicRefresh((MusicInfoEvent) message.obj);
    }
  }
}
