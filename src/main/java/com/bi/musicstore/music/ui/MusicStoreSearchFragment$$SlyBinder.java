package com.bi.musicstore.music.ui;

import android.os.Message;

import com.bi.baseapi.music.service.MusicDownloadEvent;
import com.bi.baseapi.user.LogoutEvent;
import com.bi.baseapi.user.LoginEvent;
import com.bi.minivideo.main.event.MusicSearchInfoEvent;
import com.bi.musicstore.music.event.MusicInfoStateEvent;
import com.bi.musicstore.music.event.MusicPlayStateEvent;
import com.bi.musicstore.music.event.SearchInfoErrorEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.d.b_2;

/**
 * Holds the fragment weakly so event registration never keeps a destroyed fragment alive.
 */
public class MusicStoreSearchFragment$$SlyBinder implements b_2.b_3
{
  private WeakReference<MusicStoreSearchFragment> target;
  private b_2 messageDispatcher;
  
  MusicStoreSearchFragment$$SlyBinder(MusicStoreSearchFragment fragment, b_2 dispatcher)
  {
    this.target = new WeakReference(fragment);
    this.messageDispatcher = dispatcher;
  }
  
  public void handlerMessage(Message message)
  {
    MusicStoreSearchFragment targetFragment = (MusicStoreSearchFragment)this.target.get();
    // Once the fragment has been collected, incoming messages are ignored.
    if (targetFragment == null) {
      return;
    }
    // The type checks are independent, so an object matching several listed types reaches each
    // handler.
    if ((message.obj instanceof MusicPlayStateEvent)) {
      targetFragment.resetMusicPlayState((MusicPlayStateEvent)message.obj);
    }
    if ((message.obj instanceof MusicDownloadEvent)) {
      targetFragment.refreshMusicDownloadState((MusicDownloadEvent)message.obj);
    }
    if ((message.obj instanceof SearchInfoErrorEvent)) {
      targetFragment.onRequestMusicStoreSearchInfoError((SearchInfoErrorEvent)message.obj);
    }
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
   * Each type listed here needs a matching branch in handlerMessage. MusicDownloadEvent and
   * MusicInfoStateEvent are registered with the flags (false, true), and all the others with
   * (true, false).
   */
  public ArrayList<b_2.a_2> messages()
  {
    ArrayList list = new ArrayList();
    list.add(new b_2.a_2(MusicPlayStateEvent.class, true, false, 0L));
    list.add(new b_2.a_2(MusicDownloadEvent.class, false, true, 0L));
    list.add(new b_2.a_2(SearchInfoErrorEvent.class, true, false, 0L));
    list.add(new b_2.a_2(MusicCollectionEvent.class, true, false, 0L));
    list.add(new b_2.a_2(MusicSearchInfoEvent.class, true, false, 0L));
    list.add(new b_2.a_2(LogoutEvent.class, true, false, 0L));
    list.add(new b_2.a_2(MusicInfoStateEvent.class, false, true, 0L));
    list.add(new b_2.a_2(LoginEvent.class, true, false, 0L));
    return list;
  }
}
