/*
 * Request identifying a comment by moment id, comment id and parent comment id, plus an int
 * iMomSrc and a UserId, on JCE tags 0 to 4.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class RemoveCommentExReq extends JceStruct {
  public UserId tId;
  public long lMomId = 0;
  public long lComId = 0;
  public long lParentComId = 0;
  public int iMomSrc = 0;

  public RemoveCommentExReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    // Only tId may be absent from the output; the four numbers are always written.
    if (null != tId) {
      _os.write(tId, 0);
    }
    _os.write(lMomId, 1);
    _os.write(lComId, 2);
    _os.write(lParentComId, 3);
    _os.write(iMomSrc, 4);
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    // The reads are optional: a missing number tag keeps the value the field held before the call.
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.lMomId = _is.read(lMomId, 1, false);
    this.lComId = _is.read(lComId, 2, false);
    this.lParentComId = _is.read(lParentComId, 3, false);
    this.iMomSrc = _is.read(iMomSrc, 4, false);
  }
}
