/*
 * Request with a UserId and two strings, sType and sContent, on tags 0 to 2; writeTo writes each
 * only when it is non-null.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class ReportEventReq extends JceStruct {
  public UserId tId;
  public String sType = "";
  public String sContent = "";

  public ReportEventReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    if (null != sType) {
      _os.write(sType, 1);
    }
    if (null != sContent) {
      _os.write(sContent, 2);
    }
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    // The template for tag 0 is static and built once; the two strings need no template because
    // readString fixes their type.
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.sType = _is.readString(1, false);
    this.sContent = _is.readString(2, false);
  }
}
