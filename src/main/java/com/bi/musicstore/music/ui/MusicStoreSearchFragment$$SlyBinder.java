/*
 * Routes Sly bridge messages to the matching handler methods of MusicStoreSearchFragment.
 * messages() lists the event types the bridge should deliver, and handlerMessage tests message.obj
 * against those same types and calls the matching fragment method. The fragment is held only
 * weakly, so a message that arrives after it has been collected is dropped.
 */
package com.bi.musicstore.music.ui;

import android.os.Message;

import com.bi.minivideo.main.event.MusicDownloadStateEvent;
import com.bi.baseapi.user.LogoutEvent;
import com.bi.baseapi.user.LoginEvent;
import com.bi.minivideo.main.event.MusicSearchInfoEvent;
import com.bi.minivideo.main.event.MusicInfoStateEvent;
import com.bi.minivideo.main.event.MusicPlayStateEvent;
import com.bi.minivideo.main.event.MusicSearchErrorEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class MusicStoreSearchFragment$$SlyBinder implements SlyBridge.IMessageHandler
{
  /**
   * A WeakReference lets the fragment be garbage collected while this binder is still registered
   * with the bridge.
   */
  private WeakReference<MusicStoreSearchFragment> target;
  private SlyBridge messageDispatcher;
  
  MusicStoreSearchFragment$$SlyBinder(MusicStoreSearchFragment fragment, SlyBridge dispatcher)
  {
    this.target = new WeakReference(fragment);
    this.messageDispatcher = dispatcher;
  }
  
  public void handlerMessage(Message message)
  {
    MusicStoreSearchFragment targetFragment = this.target.get();
    // Once the fragment is gone, each message is ignored, so nothing is queued for later delivery.
    if (targetFragment == null) {
      return;
    }
    // The checks are separate ifs rather than else-ifs, so an object matching several listed types
    // would reach every matching handler, in this order.
    if ((message.obj instanceof MusicPlayStateEvent)) {
      targetFragment.resetMusicPlayState((MusicPlayStateEvent)message.obj);
    }
    if ((message.obj instanceof MusicDownloadStateEvent)) {
      targetFragment.refreshMusicDownloadState((MusicDownloadStateEvent)message.obj);
    }
    if ((message.obj instanceof MusicSearchErrorEvent)) {
      targetFragment.onRequestMusicStoreSearchInfoError((MusicSearchErrorEvent)message.obj);
    }
    // MusicCollectionEvent has no import, so it resolves to the class in this same package.
    if ((message.obj instanceof MusicCollectionEvent)) {
      targetFragment.onMusicCollectionEvent((MusicCollectionEvent)message.obj);
    }
    if ((message.obj instanceof MusicSearchInfoEvent)) {
      targetFragment.onRequestMusicStoreSearchInfo((MusicSearchInfoEvent)message.obj);
    }
    if ((message.obj instanceof LogoutEvent)) {
      targetFragment.onLogout((LogoutEvent)message.obj);
    }
    if ((message.obj instanceof MusicInfoStateEvent)) {
      targetFragment.refreshMuiscInfoState((MusicInfoStateEvent)message.obj);
    }
    if ((message.obj instanceof LoginEvent)) {
      targetFragment.onLoginSuccess((LoginEvent)message.obj);
    }
  }
  
  /**
   * Each type listed here needs a matching branch in handlerMessage. MusicDownloadStateEvent and
   * MusicInfoStateEvent are registered with the flags (false, true), and all the others with
   * (true, false).
   */
  public ArrayList<SlyBridge.MessageEntry> messages()
  {
    ArrayList list = new ArrayList();
    list.add(new SlyBridge.MessageEntry(MusicPlayStateEvent.class, true, false, 0L));
    list.add(new SlyBridge.MessageEntry(MusicDownloadStateEvent.class, false, true, 0L));
    list.add(new SlyBridge.MessageEntry(MusicSearchErrorEvent.class, true, false, 0L));
    list.add(new SlyBridge.MessageEntry(MusicCollectionEvent.class, true, false, 0L));
    list.add(new SlyBridge.MessageEntry(MusicSearchInfoEvent.class, true, false, 0L));
    list.add(new SlyBridge.MessageEntry(LogoutEvent.class, true, false, 0L));
    list.add(new SlyBridge.MessageEntry(MusicInfoStateEvent.class, false, true, 0L));
    list.add(new SlyBridge.MessageEntry(LoginEvent.class, true, false, 0L));
    return list;
  }
}
