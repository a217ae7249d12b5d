/*
 * Request struct holding a UserId (tag 0), iSrc (tag 1), iOnlyUnread (tag 2) and a next id (tag
 * 3). Only a null UserId is skipped on write, and readFrom decodes all four as optional tags.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class NotificationListReq extends JceStruct {
  public UserId tId;
  public int iSrc = 0;
  public int iOnlyUnread = 0;
  public long lNextId = 0;

  public NotificationListReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    _os.write(iSrc, 1);
    _os.write(iOnlyUnread, 2);
    _os.write(lNextId, 3);
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.iSrc = _is.read(iSrc, 1, false);
    this.iOnlyUnread = _is.read(iOnlyUnread, 2, false);
    this.lNextId = _is.read(lNextId, 3, false);
  }
}
