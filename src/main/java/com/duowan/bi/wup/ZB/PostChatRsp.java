/*
 * Reply holding one ChatItem at JCE tag 0; writeTo omits it when null and readFrom decodes it as
 * an optional tag.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class PostChatRsp extends JceStruct {
  public ChatItem tItem;

  public PostChatRsp() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tItem) {
      _os.write(tItem, 0);
    }
  }

  static ChatItem cache_tItem;

  @Override
  public void readFrom(JceInputStream _is) {
    // The static template is created on the first decode and shared by all instances.
    if (null == cache_tItem) {
      cache_tItem = new ChatItem();
    }
    this.tItem = (ChatItem) _is.read(cache_tItem, 0, false);
  }
}
