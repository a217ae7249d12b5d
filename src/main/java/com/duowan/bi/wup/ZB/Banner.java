/*
 * JCE struct of an int at tag 0 and two strings at tags 1 and 2.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class Banner extends JceStruct {
  public int iTabId = 0;
  public String sPicUrl = "";
  public String sJumpUrl = "";

  public Banner() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    // The int is always written, even when 0; the strings only when non-null.
    _os.write(iTabId, 0);
    if (null != sPicUrl) {
      _os.write(sPicUrl, 1);
    }
    if (null != sJumpUrl) {
      _os.write(sJumpUrl, 2);
    }
  }

  @Override
  public void readFrom(JceInputStream _is) {
    // All three tags are optional on read.
    this.iTabId = _is.read(iTabId, 0, false);
    this.sPicUrl = _is.readString(1, false);
    this.sJumpUrl = _is.readString(2, false);
  }
}
