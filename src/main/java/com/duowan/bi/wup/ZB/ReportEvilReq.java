/*
 * Request carrying an int iType, a long lId, a long lExId and an int iReason alongside a UserId,
 * on JCE tags 0 to 4 in field order.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class ReportEvilReq extends JceStruct {
  public UserId tId;
  public int iType = 0;
  public long lId = 0;
  public long lExId = 0;
  public int iReason = 0;

  public ReportEvilReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    // All four numbers are written unconditionally, so a 0 is sent rather than omitted.
    _os.write(iType, 1);
    _os.write(lId, 2);
    _os.write(lExId, 3);
    _os.write(iReason, 4);
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    // Reads mirror the writes; a missing tag falls back to the field's current value.
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.iType = _is.read(iType, 1, false);
    this.lId = _is.read(lId, 2, false);
    this.lExId = _is.read(lExId, 3, false);
    this.iReason = _is.read(iReason, 4, false);
  }
}
