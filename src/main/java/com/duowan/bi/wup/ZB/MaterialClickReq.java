/*
 * Request on tags 0 to 5: a UserId, a string id, a type, a duration, a channel id and a from flag.
 * tId and sBiId are omitted when null, and the four ints are always written.
 */
package com.duowan.bi.wup.ZB;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class MaterialClickReq extends JceStruct {
  public UserId tId;
  public String sBiId = "";
  public int iType = 0;
  public int iDuration = 0;
  public int iChannelId = 0;
  public int iFromFlag = 0;

  public MaterialClickReq() {
  }

  @Override
  public void writeTo(JceOutputStream _os) {
    if (null != tId) {
      _os.write(tId, 0);
    }
    // If sBiId is null, its tag is skipped entirely rather than written as an empty string.
    if (null != sBiId) {
      _os.write(sBiId, 1);
    }
    _os.write(iType, 2);
    _os.write(iDuration, 3);
    _os.write(iChannelId, 4);
    _os.write(iFromFlag, 5);
  }

  static UserId cache_tId;

  @Override
  public void readFrom(JceInputStream _is) {
    if (null == cache_tId) {
      cache_tId = new UserId();
    }
    this.tId = (UserId) _is.read(cache_tId, 0, false);
    this.sBiId = _is.readString(1, false);
    this.iType = _is.read(iType, 2, false);
    this.iDuration = _is.read(iDuration, 3, false);
    this.iChannelId = _is.read(iChannelId, 4, false);
    this.iFromFlag = _is.read(iFromFlag, 5, false);
  }
}
