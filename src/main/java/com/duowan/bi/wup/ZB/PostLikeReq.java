/*
 * Request carrying a long lNewsId, int codes iOp and iCategory, and a UserId, laid out on JCE tags
 * 0 to 3 in field order.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class PostLikeReq extends JceStruct {
  public UserId tId;
  public long lNewsId = 0;
  public int iOp = 0;
  public int iCategory = 0;

  public PostLikeReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    _os.write(lNewsId, 1);
    _os.write(iOp, 2);
    _os.write(iCategory, 3);
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    // read takes the static template to know the type; a missing tag 0 does not throw because the
    // read is optional.
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.lNewsId = _is.read(lNewsId, 1, false);
    this.iOp = _is.read(iOp, 2, false);
    this.iCategory = _is.read(iCategory, 3, false);
  }
}
