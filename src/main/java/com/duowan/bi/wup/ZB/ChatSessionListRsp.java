/*
 * Serializes a response holding a list of ChatSession entries under JCE tag 0. The list is left
 * out of the output when null.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ChatSessionListRsp extends JceStruct {
  public ArrayList<ChatSession> vChat;

  public ChatSessionListRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != vChat) {
      _os.write(vChat, 0);
    }
  }

  static ArrayList<ChatSession> cache_vChat;

  @Override
  public void readFrom(JceInputStream _is) {
    // The shared prototype list holds one ChatSession so the stream knows which element type to
    // decode. It is built once and reused by every instance.
    if (null == cache_vChat) {
      ArrayList<ChatSession> __var_vChat = new ArrayList<ChatSession>();
      __var_vChat.add(new ChatSession());
      cache_vChat = __var_vChat;
    }
    this.vChat = (ArrayList<ChatSession>) _is.read(cache_vChat, 0, false);
  }
}
