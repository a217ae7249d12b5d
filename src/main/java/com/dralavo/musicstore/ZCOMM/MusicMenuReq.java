package com.dralavo.musicstore.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * Asks for the music categories.
 */
public final class MusicMenuReq extends JceStruct {
  public UserId tId;

  public MusicMenuReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
  }

  static UserId cache_tId;

  @Override
  @SuppressWarnings("unchecked")
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
  }
}
