/*
 * Request with a UserId, an int iEventType and a message string on tags 0 to 2.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class ReportErrorReq extends JceStruct {
  public UserId tId;
  public int iEventType = 0;
  public String sMsg = "";

  public ReportErrorReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    // tId and sMsg are dropped when null while iEventType is always written, so the smallest
    // possible encoding is tag 1 alone.
    if (null != tId) {
      _os.write(tId, 0);
    }
    _os.write(iEventType, 1);
    if (null != sMsg) {
      _os.write(sMsg, 2);
    }
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.iEventType = _is.read(iEventType, 1, false);
    this.sMsg = _is.readString(2, false);
  }
}
