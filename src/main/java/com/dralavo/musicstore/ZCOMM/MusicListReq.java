package com.dralavo.musicstore.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * Asks for a page of the music of a category, from lNextId (0 for the first page).
 */
public final class MusicListReq extends JceStruct {
  public UserId tId;
  public int iType = 0;
  public long lNextId = 0;

  public MusicListReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    _os.write(iType, 1);
    _os.write(lNextId, 2);
  }

  static UserId cache_tId;

  @Override
  @SuppressWarnings("unchecked")
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.iType = _is.read(iType, 1, false);
    this.lNextId = _is.read(lNextId, 2, false);
  }
}
