/*
 * Request for a page of comments on tags 0 to 4: a UserId, a draft id, a paging start id, a type
 * and a comment id. All fields are optional on read.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class CommentListReq extends JceStruct {
  public UserId tId;
  public long lDraftId = 0;
  public long lBeginId = 0;
  public int iType = 0;
  public long lComId = 0;

  public CommentListReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    // The numeric fields are written even when 0, so a receiver always sees tags 1 to 4. Tag 0
    // appears only when tId is set.
    _os.write(lDraftId, 1);
    _os.write(lBeginId, 2);
    _os.write(iType, 3);
    _os.write(lComId, 4);
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.lDraftId = _is.read(lDraftId, 1, false);
    this.lBeginId = _is.read(lBeginId, 2, false);
    this.iType = _is.read(iType, 3, false);
    this.lComId = _is.read(lComId, 4, false);
  }
}
