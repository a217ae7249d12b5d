/*
 * JCE struct holding a ChatItem list at tag 0 and lNextMsgId at tag 1; the list is written only
 * when non-null, the long always.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ChatContentRsp extends JceStruct {
  public ArrayList<ChatItem> vChat;
  public long lNextMsgId = 0;

  public ChatContentRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vChat) {
      _os.write(vChat, 0);
    }
    _os.write(lNextMsgId, 1);
  }

  static ArrayList<ChatItem> cache_vChat;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_vChat) {
      // A one-ChatItem list built on first read gives the reader the element type of tag 0.
      ArrayList<ChatItem> __var_vChat = new ArrayList<ChatItem>();
      __var_vChat.add(new ChatItem());
      cache_vChat = __var_vChat;
    }
    this.vChat = (ArrayList<ChatItem>) _is.read(cache_vChat, 0, false);
    this.lNextMsgId = _is.read(lNextMsgId, 1, false);
  }
}
