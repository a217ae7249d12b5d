/*
 * JCE request struct: a UserId at tag 0, then iBarId, iType and lBeginId at tags 1 to 3. Only tId
 * can be left out on write; the three numbers are always written, even as 0.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class BarMomentListReq extends JceStruct {
  public UserId tId;
  public int iBarId = 0;
  public int iType = 0;
  public long lBeginId = 0;

  public BarMomentListReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    _os.write(iBarId, 1);
    _os.write(iType, 2);
    _os.write(lBeginId, 3);
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    // Every tag is read as optional.
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.iBarId = _is.read(iBarId, 1, false);
    this.iType = _is.read(iType, 2, false);
    this.lBeginId = _is.read(lBeginId, 3, false);
  }
}
