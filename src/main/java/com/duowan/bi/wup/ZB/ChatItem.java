/*
 * JCE struct of five tags: lMsgId 0, lUid 1, sIcon 2, sContent 3 and iTime 4. The numbers are
 * always written and the strings only when non-null; readFrom takes all five as optional, and no
 * template is needed since none is a nested struct.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class ChatItem extends JceStruct {
  public long lMsgId = 0;
  public long lUid = 0;
  public String sIcon = "";
  public String sContent = "";
  public int iTime = 0;

  public ChatItem() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    _os.write(lMsgId, 0);
    _os.write(lUid, 1);
    if (null != sIcon) {
      _os.write(sIcon, 2);
    }
    if (null != sContent) {
      _os.write(sContent, 3);
    }
    _os.write(iTime, 4);
  }

  @Override
  public void readFrom(JceInputStream _is) {
    this.lMsgId = _is.read(lMsgId, 0, false);
    this.lUid = _is.read(lUid, 1, false);
    this.sIcon = _is.readString(2, false);
    this.sContent = _is.readString(3, false);
    this.iTime = _is.read(iTime, 4, false);
  }
}
