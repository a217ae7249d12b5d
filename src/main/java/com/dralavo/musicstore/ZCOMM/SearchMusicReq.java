package com.dralavo.musicstore.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * Searches music by a keyword.
 */
public final class SearchMusicReq extends JceStruct {
  public UserId tId;
  public String sKeyword = "";

  public SearchMusicReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    if (null != sKeyword) {
      _os.write(sKeyword, 1);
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
    this.sKeyword = _is.readString(1, false);
  }
}
