/*
 * Request struct with a UserId (tag 0), a Location (tag 1) and a begin id (tag 2). writeTo omits
 * either object when it is null, and readFrom decodes all three as optional.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class NearbyUserReq extends JceStruct {
  public UserId tId;
  public Location tLoc;
  public long lBeginId = 0;

  public NearbyUserReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    if (null != tLoc) {
      _os.write(tLoc, 1);
    }
    _os.write(lBeginId, 2);
  }

  /**
   * Both templates are created on the first decode and then reused by every instance.
   */
  static UserId cache_tId;
  static Location cache_tLoc;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    if (null == cache_tLoc) {
      cache_tLoc = new Location();
    }
    this.tLoc = (Location) _is.read(cache_tLoc, 1, false);
    this.lBeginId = _is.read(lBeginId, 2, false);
  }
}
