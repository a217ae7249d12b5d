/*
 * Request struct with a UserId (tag 0), a type (tag 1), an item id string (tag 2) and a reason
 * string (tag 3). writeTo skips the UserId or either string when null, and readFrom decodes all
 * four as optional, with a lazily created, shared UserId template.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class OperateRecomItemReq extends JceStruct {
  public UserId tId;
  public int iType = 0;
  public String sItemId = "";
  public String sReason = "";

  public OperateRecomItemReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    _os.write(iType, 1);
    if (null != sItemId) {
      _os.write(sItemId, 2);
    }
    if (null != sReason) {
      _os.write(sReason, 3);
    }
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.iType = _is.read(iType, 1, false);
    this.sItemId = _is.readString(2, false);
    this.sReason = _is.readString(3, false);
  }
}
