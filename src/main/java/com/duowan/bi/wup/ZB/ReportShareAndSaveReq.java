/*
 * Request with a UserId, a string sMaterialId and two ints, iBehavior and iFlag, on tags 0 to 3.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class ReportShareAndSaveReq extends JceStruct {
  public UserId tId;
  public String sMaterialId = "";
  public int iBehavior = 0;
  public int iFlag = 0;

  public ReportShareAndSaveReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    // sMaterialId is a string, so it is null-checked like tId, while the ints are always written.
    if (null != sMaterialId) {
      _os.write(sMaterialId, 1);
    }
    _os.write(iBehavior, 2);
    _os.write(iFlag, 3);
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    // Decoding follows tag order 0 to 3, and every tag is optional.
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.sMaterialId = _is.readString(1, false);
    this.iBehavior = _is.read(iBehavior, 2, false);
    this.iFlag = _is.read(iFlag, 3, false);
  }
}
