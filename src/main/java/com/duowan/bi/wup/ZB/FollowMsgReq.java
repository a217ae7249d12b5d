/*
 * Request with a UserId under tag 0, written only when set, and a paging start id under tag 1,
 * always written.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class FollowMsgReq extends JceStruct {
  public UserId tId;
  public long lBeginId = 0;

  public FollowMsgReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    _os.write(lBeginId, 1);
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.lBeginId = _is.read(lBeginId, 1, false);
  }
}
