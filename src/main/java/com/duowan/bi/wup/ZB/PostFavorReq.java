/*
 * Request pairing a moment id with two int codes, iOp and iType, plus a UserId, encoded on tags 0
 * to 3.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class PostFavorReq extends JceStruct {
  public UserId tId;
  public long lMomId = 0;
  public int iOp = 0;
  public int iType = 0;

  public PostFavorReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    // Only the UserId is optional on write; the three numbers are sent even when they are 0.
    if (null != tId) {
      _os.write(tId, 0);
    }
    _os.write(lMomId, 1);
    _os.write(iOp, 2);
    _os.write(iType, 3);
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    // Static template for tag 0, created once and shared by every instance.
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.lMomId = _is.read(lMomId, 1, false);
    this.iOp = _is.read(iOp, 2, false);
    this.iType = _is.read(iType, 3, false);
  }
}
